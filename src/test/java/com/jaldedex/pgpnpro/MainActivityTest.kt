/*
 * Robolectric tests that start MainActivity under a faked network state and check what its WebView
 * loads and how its WebViewClient reacts to errors, links, resource loads and Back. The helper
 * start sets the ConnectivityManager shadow before building the activity, so the activity sees
 * that network from its first check. start also stores the activity in a shared field, so each
 * test calls it before reading that field.
 */
package com.jaldedex.pgpnpro

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.*
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.onesignal.OneSignal
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Expected URL whenever the activity falls back to the page bundled in the app's assets.
     */
    private val offlinePage = "file:///android_asset/index.html"
    private lateinit var activity: MainActivity

    /** Starts MainActivity on a network of [transport], or on none when it is null. */
    private fun start(transport: Int? = TRANSPORT_WIFI): WebView {
        val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        // Clearing the active network info means no network at all. Otherwise the active network
        // is given capabilities holding only the one transport type.
        if (transport == null) shadowOf(manager).setActiveNetworkInfo(null)
        else shadowOf(manager).setNetworkCapabilities(manager.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(transport) })
        // setup() runs the activity through create, start and resume, so the first load has
        // happened before the WebView is returned.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return activity.findViewById(R.id.webView)
    }

    @Test
    fun launchLoadsTheSiteForThisSubscription() {
        // The activity is started once per transport, and both runs expect the online URL. Each
        // pass reads the id again, so the check does not depend on a particular subscription id.
        for (transport in listOf(TRANSPORT_WIFI, TRANSPORT_CELLULAR)) {
            val webView = start(transport)
            val id = OneSignal.User.pushSubscription.id
            assertEquals("https://lms.example/lms16/326-PGPNPRO-$id", shadowOf(webView).lastLoadedUrl)
            assertTrue(webView.settings.javaScriptEnabled)
            // The activity is expected to log the subscription id under the tag "Constraints", and
            // the latest entry must match.
            assertEquals(id, ShadowLog.getLogsForTag("Constraints").last().msg)
        }
    }

    @Test
    fun offlineStartLoadsTheBundledPageWithoutJavaScript() {
        // Ethernet is expected to count as offline, the same as no network.
        for (transport in listOf(TRANSPORT_ETHERNET, null)) {
            val webView = start(transport)
            assertEquals(offlinePage, shadowOf(webView).lastLoadedUrl)
            assertFalse(webView.settings.javaScriptEnabled)
        }
    }

    @Test
    fun loadErrorShowsTheOfflinePage() {
        val webView = start()
        // -2 is WebViewClient.ERROR_HOST_LOOKUP. This is the deprecated four-argument overload.
        shadowOf(webView).webViewClient.onReceivedError(webView, -2, "host lookup", "https://lms.example/")
        assertEquals(offlinePage, shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun linkOnTheFirstPageLoadsThatLink() {
        val webView = start()
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://lms.example/lesson/2")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // Returning true means the client handled the link itself, here by loading it in the same
        // WebView.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request))
        assertEquals("https://lms.example/lesson/2", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun loaderShowsOnceUntilTheFirstPageFinishes() {
        val webView = start()
        val client = shadowOf(webView).webViewClient
        client.onLoadResource(webView, "https://lms.example/style.css")
        val loader = ShadowDialog.getLatestDialog()
        assertTrue(loader.isShowing)
        client.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        assertFalse(loader.isShowing)
        assertTrue(shadowOf(webView).webViewClient is MainActivity.MyCustomWebViewClient)
        client.onLoadResource(webView, "https://lms.example/other.css")
        // assertSame shows that no new dialog was created once the first page had finished.
        assertSame(loader, ShadowDialog.getLatestDialog())
    }

    @Test
    fun linkAfterTheFirstPageOpensOutsideTheApp() {
        val webView = start()
        // A fresh client instance is used here rather than the installed one. It is expected to
        // hand the URL to another app through a VIEW intent.
        assertTrue(MainActivity.MyCustomWebViewClient().shouldOverrideUrlLoading(webView, "https://other.example/"))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://other.example/", intent.dataString)
    }

    @Test
    fun backWalksTheHistoryThenLeaves() {
        val webView = start()
        shadowOf(webView).setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        // While there is history, Back only steps back and must not close the activity.
        assertFalse(activity.isFinishing)
        shadowOf(webView).setCanGoBack(false)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
