package com.dormevia.app.feature.wallet

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.ComposeTestRule
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

/**
 * Stands in for the device's camera, which Robolectric lacks: draws a QR code of a text with ZXing's
 * encoder and hands its luminance, as one frame, to the scanner preview's frame handler ([QRFrames]),
 * as CameraX's analyzer does with each camera frame.
 */
object QRCamera {
    fun show(compose: ComposeTestRule, text: String) {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
        val frame = ByteArray(matrix.width * matrix.height) { if (matrix[it % matrix.width, it / matrix.width]) 0 else -1 }
        val preview = SemanticsMatcher.keyIsDefined(QRFrames)
        compose.waitUntil(15_000) { compose.onAllNodes(preview).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(preview).fetchSemanticsNode().config[QRFrames](frame, matrix.width, matrix.width, matrix.height)
        compose.waitForIdle()
    }
}
