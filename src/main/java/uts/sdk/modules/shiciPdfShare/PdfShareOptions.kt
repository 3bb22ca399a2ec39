/*
 * Holds one share request: the required source path, optional title, author and dynasty texts, and
 * optional success and fail callbacks.
 */
package uts.sdk.modules.shiciPdfShare

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

@Suppress("INVISIBLE_MEMBER")
open class PdfShareOptions(
    @JsonNotNull
        var filePath: String,
        var title: String? = null,
        var author: String? = null,
        var dynasty: String? = null,
        var success: (() -> Unit)? = null,
        var fail: ((error: Any?) -> Unit)? = null,
) : UTSObject()
