/*
 * Receives callbacks from the push SDK's intent service and hands them on to the app's push
 * classes. A new client id is stored through PushMessageQueue, which uploads it only when it
 * changed. Each non-null message payload is queued there, after the configured message service has
 * been started if it was not already running. Online-state changes go to PushMessageDispatcher.
 * Command results for tag setting and third-party receipts are only decoded and logged.
 */
package com.app.msg;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.app.model.AppContext;
import com.app.util.LogUtil;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;

import java.util.List;

public class MsgIntentService extends GTIntentService
{

    @Override
    public void onReceiveServicePid(Context context, int pid)
    {
    }

    @Override
    public void onReceiveClientId(Context context, String clientid)
    {
        // 保存cid
        LogUtil.e("MsgIntentService", " -------> " + clientid);
        // An empty id is neither stored nor uploaded; the second argument tags which push channel
        // produced the id.
        if (!TextUtils.isEmpty(clientid))
        {
            PushMessageQueue.getInstance().saveClientInfo(clientid, "getui");
        }

    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage message)
    {
        byte[] payload = message.getPayload();

        /** 接收到推送消息之后，检测service服务有没有运行，没有运行就启动它 */
        if (payload != null)
        {
            // Decoded only for the log line; the queue receives the raw bytes.
            String data = new String(payload);
            LogUtil.log("jdoe", "推送内容:" + data);
            // The running check compares fully qualified class names, so the service is started
            // only when no listed running service has that class.
            if (!isServiceRunning(context, AppContext.getInstance().getServiceConfig().msgServiceClass.getName()))
            {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(context.getPackageName(),
                        AppContext.getInstance().getServiceConfig().msgServiceClass.getName()));
                // The explicit component and the package together restrict the intent to this
                // app's own service class.
                intent.setPackage(context.getPackageName());
                intent.setAction("action");
                context.startService(intent);
            }

            // Queued whether or not the service had to be started; the queue's worker thread
            // publishes it later.
            PushMessageQueue.getInstance().enqueue(payload);
        }

    }

    /**
     * 检测Service服务是否运行
     */
    public static boolean isServiceRunning(Context context, String className)
    {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // At most 100 running services are returned, so a match beyond that list is reported as
        // not running.
        List<RunningServiceInfo> serviceList = activityManager.getRunningServices(100);
        if (serviceList.size() <= 0)
        {
            return false;
        }
        // Linear scan for an exact class-name match; the first match ends it.
        for (int i = 0; i < serviceList.size(); i++)
        {
            if (serviceList.get(i).service.getClassName().equals(className) == true)
            {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online)
    {
        LogUtil.e("MsgIntentService", "onReceiveOnlineState -> " + online);
        // The dispatcher passes every state on to the main controller, but reports to the server
        // only when the state changes.
        PushMessageDispatcher.getInstance().setOnline(online);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessge)
    {
        LogUtil.e("MsgIntentService", "onReceiveCommandResult -> " + cmdMessge);
        int action = cmdMessge.getAction();
        // 10009: 设置标签结果, 10006: 第三方回执结果
        if (action == 10009)
        {
            // The cast relies on the action code matching the concrete message subtype.
            handleSetTagResult((SetTagCmdMessage) cmdMessge);
        }
        else if (action == 10006)
        {
            handleFeedbackResult((FeedbackCmdMessage) cmdMessge);
        }

    }

    /**
     * Turns the SDK's result code into a readable message and logs it with the serial number;
     * nothing else reacts to the result.
     */
    private void handleSetTagResult(SetTagCmdMessage setTagCmdMsg)
    {
        String sn = setTagCmdMsg.getSn();
        String code = setTagCmdMsg.getCode();

        // Kept for any code without a case, and also the text used for 20005.
        String text = "设置标签失败, 未知异常";
        // A non-numeric or null code throws NumberFormatException; unlisted codes keep the
        // default failure text.
        switch (Integer.valueOf(code))
        {
            case 0:
                text = "设置标签成功";
                break;

            case 20001:
                text = "设置标签失败, tag数量过大, 最大不能超过200个";
                break;

            case 20002:
                text = "设置标签失败, 频率过快, 两次间隔应大于1s且一天只能成功调用一次";
                break;

            case 20003:
                text = "设置标签失败, 标签重复";
                break;

            case 20004:
                text = "设置标签失败, 服务未初始化成功";
                break;

            case 20005:
                text = "设置标签失败, 未知异常";
                break;

            case 20006:
                text = "设置标签失败, tag 为空";
                break;

            case 20008:
                text = "还未登陆成功";
                break;

            case 20009:
                text = "该应用已经在黑名单中,请联系售后支持!";
                break;

            case 20010:
                text = "已存 tag 超过限制";
                break;

            default:
                break;
        }

        LogUtil.e("MsgIntentService", "settag result sn = " + sn + ", code = " + code + ", text = " + text);
    }

    /**
     * Gathers the receipt fields into one multi-line log entry; the result is not acted on.
     */
    private void handleFeedbackResult(FeedbackCmdMessage feedbackCmdMsg)
    {
        String appid = feedbackCmdMsg.getAppid();
        String taskid = feedbackCmdMsg.getTaskId();
        String actionid = feedbackCmdMsg.getActionId();
        String result = feedbackCmdMsg.getResult();
        long timestamp = feedbackCmdMsg.getTimeStamp();
        String cid = feedbackCmdMsg.getClientId();

        String print = "onReceiveCommandResult -> " + "appid = " + appid + "\ntaskid = " + taskid
                + "\nactionid = " + actionid + "\nresult = " + result + "\ncid = " + cid + "\ntimestamp = "
                + timestamp;

        LogUtil.e("MsgIntentService", print);
    }
}
