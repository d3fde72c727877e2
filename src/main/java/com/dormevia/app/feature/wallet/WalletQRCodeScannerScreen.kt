/*
 * Scans a wallet QR code with the back camera and reports the first text it decodes. The screen
 * tracks camera permission as one of three states. It asks once on entry and rechecks on resume,
 * so a grant made in system settings takes effect, and only the authorized state mounts the
 * preview. The preview binds a CameraX preview and an image analyzer to the lifecycle. It copies
 * the first plane of each frame and passes it to a single frame handler, which decodes with ZXing
 * and fires the callback at most once. That handler is also published through a semantics
 * property, so a test can feed it frames.
 */
package com.dormevia.app.feature.wallet

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch

/** Takes one frame's luminance: bytes, row stride, width, height. */
internal typealias QRFrameHandler = (ByteArray, Int, Int, Int) -> Unit

/** The preview's frame handler, which CameraX's analyzer calls; a test without a camera hands it a generated QR image. */
internal val QRFrames = SemanticsPropertyKey<QRFrameHandler>("QRFrames")

/** Decodes a QR code from one frame's luminance (one byte a pixel, rows [rowStride] bytes apart); null where none is found. */
private fun decodeQRFrame(luminance: ByteArray, rowStride: Int, width: Int, height: Int): String? = try {
    // The row stride is passed as the data width, and the crop is width by height from the origin,
    // so padding bytes at the end of each row are skipped. For example, a 640-wide frame with a
    // 672-byte stride reads bytes 0 to 639 of each 672-byte row.
    val source = PlanarYUVLuminanceSource(luminance, rowStride, height, 0, 0, width, height, false)
    // HybridBinarizer turns the luminance into black and white before the reader looks for one QR
    // code in the frame.
    QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
} catch (e: ReaderException) {
    // ReaderException covers frames where no code is found and codes that fail to decode; both
    // yield null, so the next frame gets its turn.
    null
}

/**
 * Full-screen camera scanner. Asks for the camera permission, shows the preview while it is granted and
 * hands the first QR text it decodes to [onScanned]; a denial offers the app's settings.
 */
@Composable
fun WalletQRCodeScannerScreen(
    onScanned: (String) -> Unit,
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    // Checks the permission afresh on each call, so the same check serves the initial state and
    // the recheck after returning from settings.
    fun granted() = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    // Starts as AUTHORIZED when the permission is already held, which skips the request; otherwise
    // it stays UNKNOWN until the request returns.
    var permission by remember { mutableStateOf(if (granted()) CameraPermission.AUTHORIZED else CameraPermission.UNKNOWN) }
    // The request result maps true to AUTHORIZED and false to DENIED.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        permission = if (it) CameraPermission.AUTHORIZED else CameraPermission.DENIED
    }
    // Runs once on entry and asks only from UNKNOWN, so a permission that is already granted never
    // brings up the system dialog.
    LaunchedEffect(Unit) {
        if (permission == CameraPermission.UNKNOWN) launcher.launch(Manifest.permission.CAMERA)
    }
    // Back from the app's settings, a permission granted there starts the camera.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        // Only DENIED is rechecked; an UNKNOWN state is still waiting for the request's own
        // result.
        if (permission == CameraPermission.DENIED && granted()) permission = CameraPermission.AUTHORIZED
    }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        // UNKNOWN draws nothing over the black background while the request is pending.
        when (permission) {
            CameraPermission.AUTHORIZED -> CameraPreview(onScanned)
            CameraPermission.DENIED -> Column(
                modifier = Modifier.align(Alignment.Center).padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                Text("Camera access is off. Allow it in Settings to scan a wallet QR code.", color = Color.White)
                // Opens this app's details page in system settings, addressed by a package URI
                // built from the context's package name.
                TextButton(
                    onClick = {
                        context.startActivity(
                            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                        )
                    },
                    content = ComposableSingletonsWalletQRCodeScannerScreenKt.openSettingsLabel,
                )
            }
            CameraPermission.UNKNOWN -> {}
        }
        // The close button and title are drawn last, so they sit over the preview and stay usable
        // in every permission state.
        Row(
            modifier = Modifier.statusBarsPadding().padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onClose, content = ComposableSingletonsWalletQRCodeScannerScreenKt.closeIcon)
            ComposableSingletonsWalletQRCodeScannerScreenKt.scanQrCodeTitle()
        }
    }
}

/** CameraX preview with an analyzer that decodes each frame's luminance until one holds a QR code. */
@Composable
private fun CameraPreview(onScanned: (String) -> Unit) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // The frame handler is remembered only once, so it reads onScanned through this updated state
    // and always calls the latest callback rather than the first.
    val currentOnScanned by rememberUpdatedState(onScanned)
    val scope = rememberCoroutineScope()
    // Shared between the analyzer thread and any test caller. Once it is set, it stops further
    // decoding and further callbacks.
    val done = remember { AtomicBoolean(false) }
    // The handler skips the decode entirely once a code has been found, so frames still queued
    // after a hit cost nothing.
    val handleFrame: QRFrameHandler = remember {
        { luminance, rowStride, width, height ->
            val text = if (done.get()) null else decodeQRFrame(luminance, rowStride, width, height)
            // compareAndSet lets exactly one decoded frame win even if two finish together. The
            // callback is then launched on the composition's scope instead of running on the
            // analyzer thread.
            if (text != null && done.compareAndSet(false, true)) {
                scope.launch { currentOnScanned(text) }
            }
        }
    }
    // Remembered so that the same provider future serves both the bind in the factory and the
    // unbind on dispose.
    val providerFuture = remember { ProcessCameraProvider.getInstance(context) }
    // A single thread analyses frames one at a time, in arrival order.
    val analyzerExecutor = remember { Executors.newSingleThreadExecutor() }
    DisposableEffect(Unit) {
        // On leaving composition, the provider unbinds on the main executor once the future
        // completes, with failures swallowed by runCatching. The analyzer thread is then shut
        // down.
        onDispose {
            providerFuture.addListener({ runCatching { providerFuture.get().unbindAll() } }, ContextCompat.getMainExecutor(context))
            analyzerExecutor.shutdown()
        }
    }
    AndroidView(
        factory = { ctx ->
            PreviewView(ctx).also { view ->
                providerFuture.addListener({
                    // No camera (or none free) leaves the preview black; closing stays possible.
                    runCatching {
                        // Runs on the main executor once the provider is ready; the preview use
                        // case draws into the PreviewView's surface.
                        val preview = Preview.Builder().build().also { it.setSurfaceProvider(view.surfaceProvider) }
                        // Keeping only the latest frame drops frames that arrive while the
                        // analyzer is busy, so decoding never falls behind the camera.
                        val analysis = ImageAnalysis.Builder()
                            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                            .build()
                        analysis.setAnalyzer(analyzerExecutor) { image ->
                            image.use {
                                val y = it.planes[0]
                                // The plane's bytes are copied out because the buffer belongs to
                                // the image that is closed right after this block.
                                val bytes = ByteArray(y.buffer.remaining()).also { b -> y.buffer.get(b) }
                                handleFrame(bytes, y.rowStride, it.width, it.height)
                            }
                        }
                        // Binding to the lifecycle owner makes the camera start and stop with the
                        // screen's lifecycle.
                        providerFuture.get().bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
                    }
                }, ContextCompat.getMainExecutor(ctx))
            }
        },
        modifier = Modifier.fillMaxSize().semantics { this[QRFrames] = handleFrame },
    )
}
