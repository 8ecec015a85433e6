package fennozo.fifaworldcup2018

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import scoreapi.ScoreApiServer
import java.io.File

/**
 * The app's start, with Robolectric as the Android host: starts the score API stand-in on a free
 * loopback port, points the app at it, lets the host create the Application and the launcher
 * activity from the manifest (or the activity named by -Dscreen), lets it load, and writes a PNG
 * of the screen to target/screen-NAME.png. It asserts nothing. Run through the README's command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val server = ScoreApiServer(File("stubs/api/worldcup.json")).start()
        System.setProperty("score.api.base", server.baseUrl)
        val app = RuntimeEnvironment.getApplication()
        val screen = System.getProperty("screen", "")
        val intent = if (screen.isEmpty()) app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        else Intent().setClassName(app, "${app.packageName}.Activity.$screen")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screen-${type.simpleName}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
        server.stop()
    }
}
