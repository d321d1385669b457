package com.tellerel.core.account

import com.tellerel.core.api.ApiDefaults
import com.tellerel.core.beans.Code
import com.tellerel.core.util.createApiService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object ChannelCodeRemote {
    /**
     * Asks the portal for the channel code it matched to this device; a code 1 answer with data
     * hands the code to the callback, anything else leaves it uncalled.
     */
    fun fetchChannelCode(callback: (String) -> Unit) {
        // The device id is generated once and stored, so repeat calls send the same id.
        createApiService().channelCode("/?ct=app&ac=coid", ApiDefaults.getDeviceId())
            .enqueue(object : Callback<Code<String>> {
                // A failed request is dropped and the callback never runs, so callers must not
                // wait on it.
                override fun onFailure(call: Call<Code<String>>, t: Throwable) {
                }

                override fun onResponse(call: Call<Code<String>>, response: Response<Code<String>>) {
                    response.body()?.let {
                        if (it.code == 1) {
                            it.data?.let(callback)
                        }
                    }
                }
            })
    }
}
