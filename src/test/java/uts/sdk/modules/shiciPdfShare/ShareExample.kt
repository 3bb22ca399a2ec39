/*
 * Runs a manual share that takes the PDF path, title, author and dynasty from JVM system
 * properties. It passes them to sharePdfFileByJs and prints the callback result and the type,
 * title and stream of the shared intent.
 */
package uts.sdk.modules.shiciPdfShare

import android.content.Intent
import android.net.Uri
import io.dcloud.uts.UTSAndroid
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShareExample {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        UTSAndroid.context = app
        // If the pdf property is not set, the path is empty, so the call reaches the fail
        // callback.
        sharePdfFileByJs(PdfShareOptionsJSONObject(System.getProperty("pdf") ?: "").apply {
            title = System.getProperty("title")
            author = System.getProperty("author")
            dynasty = System.getProperty("dynasty")
            success = { println("success") }
            fail = { println("fail: " + (it as Throwable).message) }
        })
        // No chooser means the share failed, and only the fail line is printed.
        val send = shadowOf(app).nextStartedActivity?.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: return
        println("type: " + send.type)
        println("title: " + send.getStringExtra(Intent.EXTRA_TITLE))
        println("stream: " + send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }
}
