package uts.sdk.modules.shiciPdfShare

// The options that the uni-app x JS side hands to sharePdfFileByJs.
open class PdfShareOptionsJSONObject(filePath: String) : PdfShareOptions(filePath)
