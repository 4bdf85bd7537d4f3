/*
 * Shows a reward video ad as soon as this activity is created, then reports how it ended through
 * the shared handler in TTAdManagerHolder. The SDK callbacks record whether playback finished and
 * whether the ad was clicked. Closing or failure both lead to goToMainActivity, which turns that
 * state into an event string, sends it and finishes the activity.
 */
package com.welmenia.xxapp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.baidu.mobads.rewardvideo.RewardVideoAd;
import com.welmenia.xxapp.adlibrary.TTAdManagerHolder;
import com.welmenia.xxapp.utils.TToast;

public class BRewardVideoActivity extends Activity implements RewardVideoAd.RewardVideoAdListener {
    public static final String TAG = "BRewardVideoActivity";

    /**
     * Becomes 1 only in playCompletion; any other value is reported as an error result.
     */
    private int adstate=0;
    /**
     * Set to 1 on the first click and passed through unchanged in the result message.
     */
    private int isclick=0;
    public RewardVideoAd mRewardVideoAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onVideoDownloadSuccess() {
        Log.i(TAG, "onVideoDownloadSuccess,isReady=" + mRewardVideoAd.isReady());
        if (null != mRewardVideoAd) {
            mRewardVideoAd.show();
        }
    }

    @Override
    public void onVideoDownloadFailed() {
        Log.i(TAG, "onVideoDownloadFailed");
    }

    @Override
    public void playCompletion() {
        Log.i(TAG, "playCompletion");
        adstate=1;
    }

    @Override
    public void onAdShow() {
        Log.i(TAG, "onAdShow");

    }

    @Override
    public void onAdClick() {
        isclick=1;
        Log.i(TAG, "onAdClick");
    }

    @Override
    public void onAdClose(float v) {
        Log.i(TAG, "onAdClose" + v);
        goToMainActivity();
    }

    @Override
    public void onAdFailed(String reason) {
        Log.i(TAG, "onAdFailed");
        goToMainActivity();
        runOnUiThread(new Runnable() {
            public void run() {
                TToast.show(TTAdManagerHolder.activity, "onAdFailed" + reason);
            }
        });

    }


    /**
     * This activity is passed as the ad's listener, so the download, show, play and close
     * callbacks above come back here.
     */
    private void initView() {
        //step1:初始化sdk
        mRewardVideoAd = new RewardVideoAd(this, TTAdManagerHolder.adslotid, this, true);

        //step2:传入参数（广告位id），加载广告
        mRewardVideoAd.load();

        if (null != mRewardVideoAd) {
            mRewardVideoAd.show();
        }
    }

    public int getAdstate() {
        return adstate;
    }

    /**
     * Picks the event from playback state and ad type: for example, adstate 1 with adtype "60"
     * gives "adphonecomplete", and adstate 0 with adtype null gives "aderror". The isplayvideo
     * flag is cleared first.
     */
    private void goToMainActivity() {
        TTAdManagerHolder.isplayvideo=false;
        String reward_result = "aderror";
        if (getAdstate() == 1){
            reward_result = "adcomplete";
            if (TTAdManagerHolder.adtype != null){
                if (TTAdManagerHolder.adtype.equals("60")){
                    reward_result = "adphonecomplete";
                }
            }
        }else{
            reward_result = "aderror";
            if (TTAdManagerHolder.adtype != null){
                if (TTAdManagerHolder.adtype.equals("60")){
                    reward_result = "adphoneerror";
                }
            }
        }
        sendMsg(reward_result,getAdstate(),isclick);
        finish();
    }

    /**
     * The event string, playback state and click flag travel in the message's Bundle. If no
     * handler is registered, the result is dropped without notice.
     */
    public void sendMsg(String reward_result,int adstate,int click) {
        Message msg = new Message();
        Bundle b = new Bundle();// 存放数据
        b.putString("event", reward_result);
        b.putInt("adstate", adstate);
        b.putInt("isclick", click);
        msg.setData(b);
        msg.what = TTAdManagerHolder.HANDLER_TYPE_WATCHAD;// 消息(一个整型值)
        if (TTAdManagerHolder.handler!=null){
            TTAdManagerHolder.handler.sendMessage(msg);
        }
    }

}
