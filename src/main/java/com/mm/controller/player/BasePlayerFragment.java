/*
 * Abstract base for player screens that answers every PlaybackCallback and IWindowListener
 * callback with a no-op, so a subclass overrides only the window gestures, zoom, surface and
 * player events it needs. Void callbacks do nothing; among the boolean ones, onTranslateBegin
 * returns true and all the others return false. The one helper, sendTextMessage, hands a window
 * index and a text to the mHandler the fragment inherits, so work reaches that handler's thread as
 * a message.
 */
package com.mm.controller.player;

import android.os.Bundle;
import android.os.Message;

import com.mm.Api.Time;
import com.mm.buss.playback.PlaybackCallback;
import com.mm.common.baseClass.BaseFragment;
import com.mm.uc.CellWindow;
import com.mm.uc.IWindowListener;

public abstract class BasePlayerFragment extends BaseFragment implements PlaybackCallback, IWindowListener {



    /***********************Play window callback method **********************/
    @Override
    public void onWindowSelected(int winIndex) {

    }

    @Override
    public void onWindowUnSelected(int winIndex) {

    }

    /**
     * Returns false, the value every boolean callback here returns except onTranslateBegin.
     */
    @Override
    public boolean onWindowDBClick(int winIndex, int sourceId) {
        return false;
    }

    @Override
    public void onPageChange(int winIndex, int winGroup, int currentPage) {

    }

    @Override
    public boolean onEvent(EventType eventType, String eventMsg, String imgPath) {
        return false;
    }

    @Override
    public void onControlClick(int sourceId, ControlType plugin) {

    }

    @Override
    public void onSelectWinIndexChange(int index, int selectIndex) {

    }

    @Override
    public void onSwapCell(int src, int des) {

    }

    /**
     * The only boolean callback here that returns true; a subclass wanting false must override it.
     */
    @Override
    public boolean onTranslateBegin(int srcCell) {

        return true;
    }

    @Override
    public void onTranslate(int srcCell, float offsetX, float offsetY) {


    }

    @Override
    public boolean onTranslateEnd(int srcCell) {
        return false;
    }

    @Override//指示切换，移动，缩放等手势操作开始的通知
    public void onMoveWindowBegin(int winIndex) {


    }

    /**
     * Of the window move callbacks, begin and moving do nothing and the end callback returns
     * false.
     */
    @Override
    public boolean onMoveWindowEnd(int winIndex, float offsetX, float offsetY) {
        return false;
    }

    @Override
    public void onMovingWindow(int winIndex, float offsetX, float offsetY) {

    }

    @Override
    public boolean onWindowLongPressed(int winIndex) {
        return false;
    }

    /**
     * The long-press begin, pressing and end callbacks all return false whatever the direction.
     */
    @Override
    public boolean onWindowLongPressBegin(int winIndex, Direction derection) {
        return false;
    }

    @Override
    public boolean onWindowLongPressing(int winIndex, Direction derection) {
        return false;
    }

    @Override
    public boolean onWindowLongPressEnd(int winIndex, Direction derection) {
        return false;
    }

    @Override
    public void onSlippingBegin(Direction derection) {

    }

    @Override
    public void onSlippingEnd(Direction derection) {

    }

    @Override
    public boolean onDirectionEvent(Direction direction) {
        return false;
    }

    /**
     * The EZoom and PTZ zoom begin, progress and end callbacks are all empty.
     */
    @Override
    public void onEZoomBegin(int winIndex) {
    }

    @Override
    public void onEZooming(int winIndex, float scale) {
    }

    @Override
    public void onEZoomEnd(int winIndex) {
    }

    @Override
    public void onPTZZoomBegin(int winIndex) {
    }

    @Override
    public void onPTZZooming(int winIndex, float scale) {
    }

    @Override
    public void onPTZZoomEnd(int winIndex, ZoomType zoomType) {
    }

    @Override
    public void onMaximineWindowSize(int winIndex, int width, int height) {
    }

    @Override
    public void onResumeWindowSize(int winIndex, int width, int height) {
    }

    @Override
    public void onNoMorePage(boolean isNextPage) {
    }

    /**
     * The surface callbacks receive the CellWindow and a status code, both ignored here.
     */
    @Override
    public void onSurfaceCreated(CellWindow cellWindow, int status) {
    }

    @Override
    public void onSurfaceChanged(CellWindow cellWindow, int status) {
    }

    @Override
    public void onPlayFinish() {
    }

    @Override
    public void onResult(String name, int wid, int result) {
    }

    @Override
    public void onPageTurned(boolean isNextPage) {
    }

    @Override
    public void onStatusChanged(boolean status, String message) {
    }

    @Override
    public void onCalibrated(boolean firstCalibrated) {
    }

    @Override
    public void onTriggered(boolean isTrigger) {
    }

    @Override
    public void onWindowReset(int index) {
    }

    @Override
    public void onSplitNumber(int mode, int row, int column, int number) {
    }

    /**
     * The player status, error, time, state, volume and operation-result callbacks take a channel
     * and do nothing by default.
     */
    @Override
    public void onPlayerStatus(int channel, int status) {
    }

    @Override
    public void onPlayerError(int channel, int errorCode) {
    }

    @Override
    public void onPlayerTime(int channel, Time time) {
		
    }

    @Override
    public void onPlayStateChanged(int channel,boolean isPlayer) {

    }

    @Override
    public void onAudioVolumeChanged(int channel, int audioVolume) {

    }

    @Override
    public void onVolumeChanged(int channel, int volume) {

    }

    @Override
    public void onOperationResult(int channel, boolean isSuccess, String errorMsg) {

    }

    /**
     * Obtains a pooled Message, sets what to handlerActionId, and packs the window index under num
     * and the text under textName, so the handler must read those same keys; sendTextMessage(2,
     * "Recording", 5) posts what 5 with num 2 and textName Recording.
     */
    protected void sendTextMessage(int currentWindex, String text,int handlerActionId) {
        Message msg = mHandler.obtainMessage();
        msg.what = handlerActionId;
        Bundle bundle = new Bundle();
        bundle.putInt("num", currentWindex);
        bundle.putString("textName",text);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }
}
