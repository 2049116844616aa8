/*
 * Launches the app for a manual look rather than to assert anything. A stub Xtream server starts
 * when the class is constructed, which is before the Compose rule starts MainActivity. The single
 * test then waits for the login button and walks the unmerged semantics tree to print every text
 * and editable field. Finally it draws the window's root view into a bitmap on the UI thread and
 * writes that bitmap out as a PNG.
 */
package com.cylario.iptvplayer

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import com.cylario.iptvplayer.stub.XtreamStub
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): starts the stub Xtream server, then MainActivity under Robolectric,
 * prints the stub's URL and account and the texts of the first screen, and saves its screenshot
 * as target/inicio.png. Run only by name: mvn -q test -Dtest=IniciarApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IniciarApp {
    private val stub = XtreamStub().start()

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun iniciar() {
        println("Servidor Xtream (stub): ${stub.url}   usuário: demo   senha: demo123")
        // Waits up to 15 s of real time for a node reading ENTRAR, the sign that the first screen
        // has composed; without this wait the tree walk below could run on an empty screen.
        rule.waitUntil(15_000) { rule.onAllNodesWithText("ENTRAR").fetchSemanticsNodes().isNotEmpty() }
        val textos = mutableListOf<String>()
        // Depth-first recursion over the semantics tree. The unmerged tree is used so that texts
        // inside merged nodes, such as buttons, are each reached on their own node.
        fun coletar(no: androidx.compose.ui.semantics.SemanticsNode) {
            no.config.getOrNull(SemanticsProperties.Text)?.forEach { textos += it.text }
            no.config.getOrNull(SemanticsProperties.EditableText)?.let { textos += "[campo] ${it.text}" }
            no.children.forEach { coletar(it) }
        }
        coletar(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        println("Textos na primeira tela:")
        textos.filter { it.isNotBlank() }.forEach { println("  $it") }
        lateinit var bmp: Bitmap
        // Drawing a view has to happen on the main thread. The bitmap takes the decor view's
        // current size, and createBitmap throws if that width or height is zero.
        rule.runOnUiThread {
            val raiz = rule.activity.window.decorView.rootView
            bmp = Bitmap.createBitmap(raiz.width, raiz.height, Bitmap.Config.ARGB_8888)
            raiz.draw(Canvas(bmp))
        }
        // The path is relative to the process working directory, so the target folder must exist
        // there or opening the stream fails.
        val png = File("target/inicio.png")
        png.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Captura de tela: ${png.absolutePath}")
        stub.stop()
    }
}
