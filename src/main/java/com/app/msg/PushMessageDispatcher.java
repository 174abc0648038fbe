/*
 * Routes each push payload taken from PushMessageQueue, which it joins as a listener when started.
 * A payload is parsed as JSON into MsgP and dropped unless it has a client URL. Notification
 * pushes become a broadcast within this package. A users/logout URL triggers logout with the
 * session id. Every other message raises the main controller's unread count and goes to this
 * class's own listeners. Work for the main controller is posted through a Handler, which also
 * reports online-state changes to the server.
 */
package com.app.msg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.app.controller.AppController;
import com.app.model.protocol.MsgP;
import com.app.model.protocol.bean.ClientUrl;
import com.app.model.push.PushNotification;
import com.app.util.LogUtil;
import com.json.util.JsonUtil;

/** 描述: 推送消息的分发中心（消息路由器） */
public class PushMessageDispatcher extends MessagePublisher<MsgP> implements MessageListener<byte[]>
{

    private static PushMessageDispatcher instance = null;

    /**
     * Last state from the push SDK; the handler reads it when it reports the state to the server.
     */
    private boolean online = false;

    /**
     * Entry point for payloads that the queue publishes to its listeners.
     */
    @Override
    public void message(byte[] t)
    {
        handleBytes(t);
    }

    /** 类的构造方法 */
    private PushMessageDispatcher()
    {
    }

    public static PushMessageDispatcher getInstance()
    {
        if (instance == null)
        {
            instance = new PushMessageDispatcher();
        }

        return instance;
    }

    public void register()
    {
        PushMessageQueue.getInstance().addListener(this);
    }

    /** Starts receiving the queue's payloads. */
    @Override
    public void start()
    {
        register();
    }

    /**
     * Detaches from the queue when this object is collected.
     */
    @Override
    protected void finalize()
    {
        PushMessageQueue.getInstance().removeListener(this);
    }

    public void handleBytes(byte[] bytes)
    {
        // Uses the platform default charset; an unparsable payload gives null and is skipped.
        String data = new String(bytes);
        MsgP protocol = JsonUtil.fromJson(data, MsgP.class);

        if (protocol != null && !TextUtils.isEmpty(protocol.getClient_url()))
        {
            dispatchMessage(protocol);
        }
    }

    public void dispatchMessage(final MsgP protocol)
    {
        // Parsed once, for the log line and for routing by module and module detail.
        ClientUrl clientUrl = new ClientUrl(protocol.getClient_url());
        LogUtil.log("jdoe", "clientUrl:" + clientUrl.getFullPath());
        // getPush_type() must be non-null here, since equals is called on it.
        if (protocol.getPush_type().equals("notification"))
        {
            Context ctx = AppController.getInstance().getAppContext();
            PushNotification wrapper = new PushNotification();
            wrapper.setCreatedAt(protocol.getCreated_at());
            wrapper.setClientUrl(protocol.getClient_url());
            wrapper.setId(protocol.getId());
            wrapper.setPushCode(protocol.getPush_code());
            // The action is derived from the package name, so only receivers declaring that
            // package-specific action get the broadcast.
            Intent intent = new Intent(ctx.getPackageName() + ".action.notification");
            if (wrapper != null)
            {
                Bundle mBundle = new Bundle();
                // Sent as a Serializable under the key param, so the receiver must read it back
                // with that key.
                mBundle.putSerializable("param", wrapper);
                intent.putExtras(mBundle);
            }
            /** Intent.FLAG_INCLUDE_STOPPED_PACKAGES应用没有被启动过，或手动从应用管理里被强制停止过，可以接收广播 */
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.setAction(ctx.getPackageName() + ".action.notification");
            ctx.sendBroadcast(intent);
        }
        else
        {

            // Only users/logout is handled directly; every other URL goes to listeners and counts as unread.
            if (clientUrl.getModule().equals("users"))
            {
                if (clientUrl.getModuleDetail().equals("logout"))
                {
                    handleLogout(protocol);
                }
                else
                {
                    forwardMessage(protocol);
                }
            }
            else
            {
                forwardMessage(protocol);
            }
        }
    }

    private void handleLogout(final MsgP protocol)
    {
        // Posts what 4 with the session id; the handler passes that id to onLogout.
        sendHandlerMessage(4, protocol.getSid());
    }

    private void forwardMessage(MsgP protocol)
    {
        // The unread count is raised later through the handler, while listeners are called right
        // away on the current thread.
        sendHandlerMessage(7, protocol);
        notifyListeners(protocol);
    }

    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // 下线通知
                case 4:
                    AppController.getInstance().getMainController()
                            .onLogout((String) msg.obj);
                    LogUtil.e("jdoe", "下线通知:");
                    break;
                // 在线状态改变
                case 8:
                    AppController
                            .getRequestController()
                            .updateOnlineStatus(online ? "0" : "1", null);
                    break;

                case 7:
                    // 更新IM页未读数
                    AppController
                            .getInstance()
                            .getMainController().increaseUnread(msg.obj);
                    break;
            }
        }
    };

    private void sendHandlerMessage(int what, Object obj)
    {
        // obtainMessage binds the message to this handler, so sendToTarget delivers it to
        // handleMessage.
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        msg.sendToTarget();
    }

    /** 当上线状态改变时发一个通知，该消息应发到主界面上 */
    public void setOnline(boolean newState)
    {
        // Compared before assignment, so only a real change posts what 8: true after false posts,
        // true after true does not.
        if (newState != online)
        {
            sendHandlerMessage(8, null);
        }
        online = newState;
        // The main controller is told on every call, whether or not the state changed.
        AppController
                .getInstance()
                .getMainController().setOnline(newState);
    }

    protected void notifyListeners(MsgP msg)
    {
        // Does nothing while the inherited listener collection is null.
        if (listeners != null)
        {
            for (MessageListener<MsgP> l : listeners)
            {
                l.message(msg);
            }
        }
    }
}
