/*
 * Shows a single WebView that loads a remote page keyed by the push subscription ID, or a bundled
 * offline page when no Wi-Fi or cellular network is active. onCreate sets up the view, asks for
 * notification permission on an IO coroutine, reads the ID, and picks the URL through
 * checkForInternet. startWebView installs a client that keeps links inside the view, falls back to
 * the bundled page on errors, and shows a loader dialog. When a page finishes while that loader is
 * still showing, it swaps in MyCustomWebViewClient, which hands later links to other apps.
 * is_display_dialog is shared across these steps and stops the loader from reappearing.
 */
package com.jaldedex.pgpnpro

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.onesignal.OneSignal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {
    private var myWebView: WebView? = null
    private var progressDialogbox: ProgressDialog? = null
    private var is_display_dialog = false
    /**
     * Holds the push subscription ID read in onCreate and appended to the start URL.
     */
    var UUID: String = ""

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        myWebView = findViewById(R.id.webView)
        myWebView?.settings?.domStorageEnabled = true
        myWebView?.settings?.cacheMode = WebSettings.LOAD_DEFAULT
        myWebView?.settings?.useWideViewPort = true

        // On the offline path startWebView never runs, so this plain client is the one that keeps
        // navigation inside the view.
        myWebView?.webViewClient = WebViewClient()

        CoroutineScope(Dispatchers.IO).launch {
            OneSignal.Notifications.requestPermission(true)
        }






        // Access the OneSignal Push Subscription ID
        UUID = OneSignal.User.pushSubscription.id

        Log.i("Constraints", UUID)


        if (checkForInternet(this)) {

            // For an ID of abc, the loaded address ends in 326-PGPNPRO-abc.
            startWebView("https://lms.example/lms16/326-PGPNPRO-"+UUID)

        } else {
            // JavaScript stays off here, because only startWebView enables it.
            myWebView!!.loadUrl("file:///android_asset/index.html")
        }
    }

    @SuppressLint("SuspiciousIndentation", "SetJavaScriptEnabled")
    private fun startWebView(url: String) {


        myWebView!!.webViewClient = object : WebViewClient() {

            var progressDialog: ProgressDialog? = null
            // Any load error reported through this overload replaces the view's content with the
            // bundled offline page.
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                myWebView!!.loadUrl("file:///android_asset/index.html")
            }

            // Every requested URL is loaded in this same view, and returning true marks the
            // request as handled.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                view.loadUrl(request.url.toString())
                return true
            }

            override fun onLoadResource(view: WebView, url: String) {
                // The loader is created at most once per client, and never after is_display_dialog
                // has been set.
                if (progressDialog == null && is_display_dialog == false) {
                    progressDialog = ProgressDialog.show(
                        this@MainActivity,
                        null,
                        null
                    )
                    progressDialog?.setContentView(R.layout.webview_loader)
                    progressDialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    // Posts the close call to run 500 ms later on the current thread's looper.
                    Handler().postDelayed({ progressDialogClosed() }, 500)
                }
            }

            // Dismisses the activity-level progressDialogbox if it is showing and attached to a
            // window, ignoring an IllegalArgumentException, then clears the field.
            fun progressDialogClosed() {
                if (progressDialogbox != null && progressDialogbox!!.isShowing && progressDialogbox!!.window != null) {
                    try {
                        progressDialogbox!!.dismiss()
                    } catch (ioe: IllegalArgumentException) {
                    }
                }
                progressDialogbox = null
            }

            override fun onPageFinished(view: WebView, url: String) {
                System.out.println(progressDialog)
                try {
                    // If progressDialog is null, the !! throws and the catch below prints it, so
                    // this client stays installed.
                    if (progressDialog!!.isShowing) {
                        progressDialog!!.dismiss()
                        progressDialog = null
                        is_display_dialog = true
                        // From here on, link taps leave the app through ACTION_VIEW instead of
                        // loading in place.
                        myWebView!!.webViewClient = MyCustomWebViewClient()

                         }
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }
        }
        myWebView!!.settings.javaScriptEnabled = true
        myWebView!!.loadUrl(url)
    }

    class MyCustomWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

            val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            view.context.startActivity(i)
            return true
        }
   }


    /**
     * Returns true only when the active network has a Wi-Fi or cellular transport; it checks the
     * transport type, not whether the network actually reaches the internet.
     */
    private fun checkForInternet(context: Context): Boolean {
        // get the connectivity manager service
        val connectivityManager = context.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager

        // Returns a Network object corresponding to
        // the currently active default data network.
        val network = connectivityManager.activeNetwork ?: return false

        // Representation of the capabilities of an active network.
        val networkCapabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        return when {
            // Indicates this network uses a Wi-Fi transport,
            // or WiFi has network connectivity
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true

            // Indicates this network uses a Cellular transport. or
            // Cellular has network connectivity
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true

            // else return false
            else -> false
        }
    }



    override fun onBackPressed() {
        // Back steps through the WebView's history first and leaves the activity only when there
        // is none.
        if(myWebView!!.canGoBack())
            myWebView!!.goBack()
        else
            super.onBackPressed()
    }
}
