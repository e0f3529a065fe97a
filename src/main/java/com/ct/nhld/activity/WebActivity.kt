/*
 * Shows a page in a full-screen WebView under the given title. open starts it with the title and
 * url as extras and does nothing for a null activity or a null or empty url; a missing url extra
 * loads an empty string.
 */
package com.ct.nhld.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import com.ct.nhld.base.BaseActivity

/**
 * Shows the web page it is opened with.
 */
class WebActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val web = WebView(this)
        setContentView(web)
        title = intent.getStringExtra("title")
        web.loadUrl(intent.getStringExtra("url").orEmpty())
    }

    companion object {
        @JvmStatic
        fun open(activity: Activity?, title: String, url: String?) {
            if (activity == null || url.isNullOrEmpty()) return
            activity.startActivity(Intent(activity, WebActivity::class.java).putExtra("title", title).putExtra("url", url))
        }
    }
}
