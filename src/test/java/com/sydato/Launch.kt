package com.sydato

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import com.sydato.android.migration.MigrationDbUtils
import com.sydato.android.persistence.GuidebookDBAdapter
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * Starts one screen the way a user does (not part of the default test run):
 *
 *     mvn -q test -Dtest=Launch -Dactivity=<class> -Dextras=<key=value,... or a file of such lines>
 *         [-Dfill=<guide id>:<sql file>] (run into that guide's database first)
 *         [-Dactions="click=<id or text>;type=<id>:<text>;pick=<id>:<position>;result=<file>;load=<url>;scroll=<id>:<n>;wait=<ms>;allow"]
 *         [-Dqualifiers=<Robolectric qualifiers, e.g. w400dp-h4000dp for a tall screen>]
 *
 * An extra's value "@path" is read from that file; true and false become booleans. A target (an
 * id or a text) may be followed by @text, to take the one in the row showing that text, and by #n
 * for its n-th match; scroll=<list id>:<position> scrolls a list; "allow" grants the permissions
 * the screen last asked for, as the user's tap on the system dialog does. After the start and
 * after each action the main looper runs and background work is given time (the screen's clock
 * runs along); then the texts the screen shows are printed and a PNG of the
 * window is written under target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {

    @Test
    fun launch() {
        System.getProperty("qualifiers")?.let { RuntimeEnvironment.setQualifiers(it) }
        val activityClass = Class.forName(System.getProperty("activity")).asSubclass(Activity::class.java)
        System.getProperty("fill")?.let { fill -> // <guide id>:<sql file>, run into the guide's database
            val database = GuidebookDBAdapter(RuntimeEnvironment.getApplication(), fill.substringBefore(':')).open().database
            MigrationDbUtils.executeSqlScript(database, File(fill.substringAfter(':')).readText())
        }
        val intent = Intent().putExtras(extras(System.getProperty("extras", "")))
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        settle()
        for (action in System.getProperty("actions", "").split(';').filter { it.isNotBlank() }) {
            println("> $action")
            act(activity, action.substringBefore('='), action.substringAfter('=', ""))
            settle()
        }
        report(activity)
    }

    private fun extras(spec: String): android.os.Bundle {
        val pairs = if (spec.isNotEmpty() && File(spec).isFile) File(spec).readLines() else spec.split(',')
        val bundle = android.os.Bundle()
        for (pair in pairs.filter { it.contains('=') }) {
            val key = pair.substringBefore('=').trim()
            val value = pair.substringAfter('=').let { if (it.startsWith("@")) File(it.substring(1)).readText() else it }
            when (value) {
                "true", "false" -> bundle.putBoolean(key, value.toBoolean())
                else -> bundle.putString(key, value)
            }
        }
        return bundle
    }

    private fun settle() {
        val end = System.currentTimeMillis() + System.getProperty("settle", "1500").toLong()
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
    }

    private fun roots(activity: Activity): List<View> =
        ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.window?.decorView }.reversed() +
            activity.window.decorView

    private fun views(view: View): Sequence<View> = sequence {
        yield(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) yieldAll(views(view.getChildAt(i)))
    }

    private fun idName(view: View): String =
        if (view.id == View.NO_ID || view.id ushr 24 == 0) "" else runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault("")

    private fun find(activity: Activity, target: String): View {
        val name = target.substringBefore('#').substringBefore('@')
        val index = target.substringAfter('#', "1").toInt() - 1
        val near = target.substringAfter('@', "").substringBefore('#')
        // With @text, only the targets whose nearest parent showing the text is closest (the row).
        val matches = roots(activity).flatMap { views(it) }.filter {
            it.isShown && (idName(it) == name || (it is TextView && it.text.toString() == name))
        }.map {
            it to if (near.isEmpty()) 0 else generateSequence(it.parent as? View) { p -> p.parent as? View }.take(4)
                .indexOfFirst { p -> views(p).any { v -> v is TextView && v.text.toString() == near } }
        }.filter { it.second >= 0 }.toList()
        val closest = matches.minOfOrNull { it.second }
        return matches.filter { it.second == closest }.getOrNull(index)?.first ?: error("no view '$target' on the screen")
    }

    private fun act(activity: Activity, verb: String, argument: String) {
        when (verb) {
            "click" -> find(activity, argument).let { if (!it.performClick()) it.callOnClick() }
            "type" -> (find(activity, argument.substringBefore(':')) as EditText).setText(argument.substringAfter(':'))
            "pick" -> {
                val spinner = find(activity, argument.substringBefore(':')) as AdapterView<*>
                val position = argument.substringAfter(':').toInt()
                val row = (spinner.adapter as android.widget.SpinnerAdapter).getDropDownView(position, null, spinner as ViewGroup)
                if (!row.hasOnClickListeners()) spinner.setSelection(position) else row.performClick()
            }
            "result" -> {
                val shadow = shadowOf(activity)
                val request = shadow.nextStartedActivityForResult ?: error("nothing waits for a result")
                shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(argument))))
            }
            "load" -> { // a link followed in the page: the page engine asks the client first
                val webView = roots(activity).flatMap { views(it) }.filterIsInstance<WebView>().first()
                val client = shadowOf(webView).webViewClient
                if (client.shouldOverrideUrlLoading(webView, argument)) println("  kept from the web view: $argument")
                else { webView.loadUrl(argument); client.onPageFinished(webView, argument) }
            }
            "scroll" -> when (val list = find(activity, argument.substringBefore(':'))) {
                is androidx.recyclerview.widget.RecyclerView -> list.scrollToPosition(argument.substringAfter(':').toInt())
                is android.widget.AbsListView -> list.setSelection(argument.substringAfter(':').toInt())
                else -> list.scrollTo(0, argument.substringAfter(':').toInt())
            }
            "wait" -> Thread.sleep(argument.toLong())
            "allow" -> {
                val request = shadowOf(activity).lastRequestedPermission ?: error("no permission was asked for")
                shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    IntArray(request.requestedPermissions.size) { android.content.pm.PackageManager.PERMISSION_GRANTED })
            }
            else -> error("unknown action $verb")
        }
    }

    private fun report(activity: Activity) {
        println("== ${activity.javaClass.name}: ${activity.title}")
        for (root in roots(activity)) for (view in views(root).filter { it.isShown }) {
            when (view) {
                is TextView -> if (view.text.isNotBlank()) println("  ${idName(view).ifEmpty { view.javaClass.simpleName }}: ${view.text}")
                is WebView -> println("  ${idName(view)}: WebView at ${shadowOf(view).lastLoadedUrl}")
                is AdapterView<*> -> println("  ${idName(view)}: ${view.javaClass.simpleName}, ${view.adapter?.count ?: 0} items" +
                    (view.selectedView?.let { views(it).filterIsInstance<TextView>().firstOrNull() }?.let { ", showing ${it.text}" } ?: ""))
            }
        }
        if (ShadowToast.shownToastCount() > 0) println("  toasts: ${ShadowToast.shownToastCount()}, latest: ${ShadowToast.getTextOfLatestToast()}")
        generateSequence { shadowOf(activity).nextStartedActivity }.forEach { println("  started: $it ${it.dataString ?: ""} ${it.extras ?: ""}") }

        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        for (root in roots(activity).reversed()) root.draw(canvas)
        val png = File("target/launch-${activity.javaClass.simpleName}.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  window: ${png.absolutePath}")
    }
}
