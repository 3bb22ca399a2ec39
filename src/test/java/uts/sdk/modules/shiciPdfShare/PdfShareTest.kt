/*
 * Robolectric tests run sharePdfFile and sharePdfFileByJs against a small PDF in the app's files
 * dir. Success markers and fail arguments go into one list, and the tests also check the chooser
 * intent that the application started. JUnit makes a new instance for each test, so the init block
 * sets the context and writes the file again each time.
 */
package uts.sdk.modules.shiciPdfShare

import android.content.Intent
import android.content.Intent.*
import android.net.Uri
import androidx.core.content.FileProvider
import io.dcloud.uts.UTSAndroid
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PdfShareTest {
    private val app = RuntimeEnvironment.getApplication()
    private val pdf = File(app.filesDir, "in.pdf")
    /**
     * Holds "success" for each success callback and the raw argument of each fail callback, in
     * call order, so a test can check both the outcome and the sequence.
     */
    private val calls = mutableListOf<Any?>()

    init {
        UTSAndroid.context = app
        // The file holds only a PDF header line; the tests compare copied bytes and never parse
        // the file.
        pdf.writeText("%PDF-1.4")
        // FileProvider caches roots, but each test has a new cache dir.
        val roots = FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
        (roots.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Author and dynasty stay fixed, so the expected copy name changes only with the title, e.g.
     * "静夜思_李白_唐.pdf".
     */
    private fun share(title: String) =
        sharePdfFile(PdfShareOptions(pdf.path, title, "李白", "唐", { calls.add("success") }, { calls.add(it) }))

    /**
     * Takes the one started activity, requires that it is a chooser and that nothing else was
     * started, then returns the send intent wrapped inside it.
     */
    private fun sent(): Intent {
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(ACTION_CHOOSER, chooser.action)
        // Masking tests only the NEW_TASK bit, which is needed because the activity is started
        // from the application context and not from an activity.
        assertEquals(FLAG_ACTIVITY_NEW_TASK, chooser.flags and FLAG_ACTIVITY_NEW_TASK)
        assertNull(shadowOf(app).nextStartedActivity)
        return chooser.getParcelableExtra(EXTRA_INTENT)!!
    }

    @Test
    fun sharePdfFileCopiesAndStartsChooser() {
        share("静夜思")
        assertEquals(listOf("success"), calls)
        assertEquals("%PDF-1.4", File(app.cacheDir, "pdf-share/静夜思_李白_唐.pdf").readText())
        val send = sent()
        assertEquals(ACTION_SEND, send.action)
        assertEquals("application/pdf", send.type)
        assertEquals("静夜思", send.getStringExtra(EXTRA_TITLE))
        // The read grant is what lets the receiving app open the content URI.
        assertEquals(FLAG_GRANT_READ_URI_PERMISSION, send.flags and FLAG_GRANT_READ_URI_PERMISSION)
        val uri = send.getParcelableExtra<Uri>(EXTRA_STREAM)!!
        assertEquals("content://${app.packageName}.shici_pdf_share", "${uri.scheme}://${uri.authority}")
    }

    @Test
    fun sharePdfFileBranches() {
        // With no context, fail gets the error and success is never called, as single() shows.
        UTSAndroid.context = null
        share("静夜思")
        assertEquals("无法获取应用上下文", (calls.single() as Throwable).message)
        UTSAndroid.context = app
        // calls[1] is used because calls[0] still holds the error from the first share.
        share("")
        assertEquals("success", calls[1])
        assertEquals("诗词在线", sent().getStringExtra(EXTRA_TITLE))
        assertTrue(File(app.cacheDir, "pdf-share/诗词在线_李白_唐.pdf").exists())
    }

    @Test
    fun sharePdfFileByJsReachesJsCallbacks() {
        // The second path does not exist, so sent() finds just one chooser.
        for (path in listOf(pdf.path, "none.pdf")) {
            sharePdfFileByJs(PdfShareOptionsJSONObject(path).apply {
                success = { calls.add("success") }
                fail = { calls.add((it as Throwable).message) }
            })
        }
        assertEquals(listOf("success", "PDF 文件不存在"), calls)
        sent()
    }

    @Test
    fun buildShareFileNameCleansParts() {
        // Each of the ten characters \ / : * ? " < > | becomes an underscore.
        assertEquals("a_b_c_d_e_f_g_h_i_j.pdf", buildShareFileName("a\\b/c:d*e?f\"g<h>i|j", "", ""))
        // A part that is only whitespace is dropped together with its separator.
        assertEquals("静夜思_唐.pdf", buildShareFileName("静夜思", "   ", "唐"))
        assertEquals("诗词在线.pdf", buildShareFileName("", " ", ""))
    }
}
