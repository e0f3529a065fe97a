/*
 * Posts a heartbeat to the server every 60 seconds on the main thread. start posts the first run
 * one minute later, and each run then schedules the next. stop cancels the pending run and so ends
 * the chain. pause only skips the network call, and the timer keeps running.
 */
package com.torrelia.auth

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.ct.nhld.http.SDKHttpUtils
import org.json.JSONObject

object HeartBeatHelper {

    val handler = Handler(Looper.getMainLooper())

    /**
     * The task schedules its next run even when paused, so resume takes effect at the next tick.
     */
    private val heartBeatTask = object : Runnable {
        override fun run() {
            sendHeartBeat()
            // 下一次心跳上报在60秒后
            handler.postDelayed(this, 60 * 1000L)
        }
    }

    private var paused: Boolean = false

    /**
     * 开启心跳上报
     */
    fun start() {
        // 开始后1分钟做第一次上报，后续每隔60秒做一次上报
        handler.postDelayed(heartBeatTask, 60 * 1000L)
    }

    /**
     * 停止心跳上报
     */
    fun stop() {
        // removeCallbacks drops every pending post of this runnable, so it also ends chains begun
        // by repeated start calls.
        handler.removeCallbacks(heartBeatTask)
    }

    fun pause() {
        paused = true
    }

    fun resume() {
        paused = false
    }

    private fun sendHeartBeat() {
        if (paused) {
            return
        }
        SDKHttpUtils.post("/v1/auth/asyUonline", null, HeartBeatCallback())
    }

    /**
     * Results are only logged, and a failure does not change the schedule.
     */
    private class HeartBeatCallback : ResultCallback2<JSONObject> {
        override fun onSuccess(result: JSONObject?) {
            Log.d("GSHeartBeatHelper", "success")
        }

        override fun onFailed(error: ApiError) {
            Log.w("GSHeartBeatHelper", error.message ?: "onFailed")
        }
    }
}
