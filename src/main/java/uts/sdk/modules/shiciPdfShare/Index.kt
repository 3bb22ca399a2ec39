/*
 * Shares a PDF through Android's share chooser. sharePdfFile resolves the app context and defaults
 * for title, author and dynasty. copyToShareCache then copies the source into a "pdf-share" folder
 * under the cache directory, naming the copy with buildShareFileName. The copy is exposed as a
 * FileProvider content URI and sent in an ACTION_SEND intent wrapped in a chooser. Any throwable
 * along the way goes to the fail callback; otherwise success runs, and sharePdfFileByJs forwards a
 * JS options object and its callbacks.
 */
package uts.sdk.modules.shiciPdfShare

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSRegExp
import io.dcloud.uts._uA
import io.dcloud.uts.compareTo
import io.dcloud.uts.replace
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

// Replaces characters that are not allowed in file names with "_".
fun sanitizeFileNamePart(value: String): String {
    // Trimming runs after replacement, so a value made only of spaces becomes empty and is dropped
    // by the caller's filter.
    return value.replace(UTSRegExp("[\\\\/:*?\"<>|]", "g"), "_").trim()
}

/**
 * Example: title "A/B", author "" and dynasty "Tang" give "A_B_Tang.pdf"; if all three are empty
 * after sanitizing, the fixed fallback name is used instead.
 */
fun buildShareFileName(title: String, author: String, dynasty: String): String {
    val parts = _uA(
        sanitizeFileNamePart(title),
        sanitizeFileNamePart(author),
        sanitizeFileNamePart(dynasty)
    ).filter(fun(item): Boolean {
        return item.length > 0
    })
    val base =
        if (parts.length > 0) {
            parts.join("_")
        } else {
            "诗词在线"
        }
    return "${base}.pdf"
}

fun copyToShareCache(context: Context, sourcePath: String, title: String, author: String, dynasty: String): File {
    val sourceFile = File(sourcePath)
    if (!sourceFile.exists() || !sourceFile.isFile) {
        throw UTSError("PDF 文件不存在")
    }
    val shareDir = File(context.cacheDir, "pdf-share")
    if (!shareDir.exists() && !shareDir.mkdirs()) {
        throw UTSError("无法创建 PDF 分享缓存目录")
    }
    val shareFile = File(shareDir, buildShareFileName(title, author, dynasty))
    val input = FileInputStream(sourceFile)
    // An existing file with the same name is truncated and overwritten, so repeated shares of the
    // same texts reuse one cache file.
    val output = FileOutputStream(shareFile)
    try {
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        var read = input.read(buffer)
        while (read > 0) {
            output.write(buffer, 0, read)
            read = input.read(buffer)
        }
    } finally {
        input.close()
        output.close()
    }
    return shareFile
}

fun sharePdfFile(options: PdfShareOptions) {
    var caughtError: Any? = null
    try {
        val context = UTSAndroid.getAppContext()
        if (context == null) {
            throw UTSError("无法获取应用上下文")
        }
        val title =
            if (options.title != null && options.title!!.length > 0) {
                options.title!!
            } else {
                "诗词在线"
            }
        val author =
            if (options.author != null) {
                options.author!!
            } else {
                ""
            }
        val dynasty =
            if (options.dynasty != null) {
                options.dynasty!!
            } else {
                ""
            }

        val shareFile = copyToShareCache(context, options.filePath, title, author, dynasty)
        val authority = "${context.getPackageName()}.shici_pdf_share"
        // Throws if no FileProvider with this authority covers the cache folder; the catch below
        // hands that error to fail.
        val uri = FileProvider.getUriForFile(context, authority, shareFile)

        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.setType("application/pdf")
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri)
        sendIntent.putExtra(Intent.EXTRA_TITLE, title)
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        val chooser = Intent.createChooser(sendIntent, "分享PDF")
        // Needed because the chooser is started from the application context, not from an
        // Activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)

        // Runs once the chooser is launched, not after a target is picked; an exception thrown
        // here is caught and passed to fail.
        options.success?.invoke()
    } catch (error: Throwable) {
        caughtError = error
    }

    if (caughtError != null) {
        options.fail?.invoke(caughtError)
    }
}

fun sharePdfFileByJs(options: PdfShareOptionsJSONObject) {
    sharePdfFile(
        PdfShareOptions(
            filePath = options.filePath,
            title = options.title,
            author = options.author,
            dynasty = options.dynasty,
            success = fun() {
                options.success?.invoke()
            },
            fail = fun(error: Any?) {
                options.fail?.invoke(error)
            }
        )
    )
}
