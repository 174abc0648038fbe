/*
 * Buffers raw push payloads, feeds them to listeners from one background worker thread, then
 * reports their arrival to the server in batches. start() sets up the push SDK, registers the
 * configured intent service and launches the worker; enqueue() adds payloads. For each payload the
 * worker publishes the bytes, parses them into MsgP and keeps the result in pendingMessages. Once
 * no payload has arrived for 10 seconds, it posts what 5 to flushHandler, which joins pending ids
 * and push codes into comma-separated lists and sends an arrived report, putting the batch back if
 * the report fails. The instance also stores the push client id and uploads it when it changes.
 */
package com.app.msg;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.app.controller.AppFacade;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.model.AppContext;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.MsgP;
import com.app.util.LogUtil;
import com.igexin.sdk.PushManager;
import com.json.util.JsonUtil;

import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingDeque;

/** 描述: 消息队列 */
public class PushMessageQueue extends MessagePublisher<byte[]>
{
    /**
     * Lazy, unsynchronized singleton; the queue and pendingMessages are shared between threads, so
     * both are thread-safe deques.
     */
    private static PushMessageQueue instance = null;
    /**
     * Only start() sets it and nothing here resets it, so once started the worker loop keeps
     * running.
     */
    private boolean running = false;
    private LinkedBlockingDeque<byte[]> queue = null;
    private Thread workerThread = null;

    /**
     * Time the last payload was taken from the queue; 0 means nothing awaits a report, which stops
     * the worker from posting flush signals.
     */
    private long lastReceiveTime = 0;
    /**
     * Parsed messages waiting for an arrived report; the worker appends them and flushHandler
     * drains them.
     */
    private LinkedBlockingDeque<MsgP> pendingMessages = new LinkedBlockingDeque<MsgP>();

    private Handler flushHandler = new Handler()
    {
        @Override
        public void handleMessage(final Message msg)
        {
            switch (msg.what)
            {
                // 上报已到达的消息
                case 5:
                    if (pendingMessages.size() > 0)
                    {
                        StringBuilder codes = new StringBuilder(); // 任务码
                        StringBuilder ids = new StringBuilder(); // 消息Id
                        // begin puts a comma before every entry after the first; messages with
                        // codes A, none and C give codes A,,C and, with ids 1, 2 and 3, ids 1,,3.
                        boolean begin = true;
                        // Holds the drained batch so a failed report can put the same messages
                        // back.
                        final LinkedList<MsgP> sent = new LinkedList<MsgP>();
                        while (pendingMessages.size() > 0)
                        {
                            if (begin)
                            {
                                begin = false;
                            }
                            else
                            {
                                codes.append(",");
                                ids.append(",");
                            }
                            // Entries are removed while being batched; a failed report puts them
                            // back for the next flush.
                            MsgP msgP = pendingMessages.removeFirst();
                            sent.add(msgP);
                            if (!TextUtils.isEmpty(msgP.getPush_code()))
                            {
                                codes.append(msgP.getPush_code());
                                ids.append(msgP.getId());
                            }
                        }
                        LogUtil.log("jdoe", "所有消息id:" + ids.toString() + " code:" + codes.toString());
                        serverController.requestVerifyCode(ids.toString(), codes.toString(), "arrived", new DataCallback()
                        {
                            @Override
                            public void dataCallback(Object result)
                            {
                                handleResult((GeneralResultP) result);
                            }

                            public void handleResult(GeneralResultP result)
                            {
                                // Success means a non-null result with error code 0; anything
                                // else, null included, puts the whole batch back at the tail.
                                if (result != null && result.getError_code() == 0)
                                {
                                    // Resetting to 0 stops the worker from sending further flush
                                    // signals until a new message arrives; messages that arrived
                                    // while the report was under way still wait for theirs.
                                    if (pendingMessages.isEmpty())
                                    {
                                        lastReceiveTime = 0;
                                    }
                                }
                                else
                                {
                                    pendingMessages.addAll(sent);
                                }
                            }
                        });
                    }
                    break;
            }

        }
    };

    private AppFacade serverController = null;

    private PushMessageQueue()
    {
        queue = new LinkedBlockingDeque<byte[]>();
        // The facade is fixed at construction, so both the arrived report and the client-id upload
        // go through the AppController instance.
        serverController = AppController.getInstance();
    }

    public static PushMessageQueue getInstance()
    {
        if (instance == null)
        {
            instance = new PushMessageQueue();
        }
        return instance;
    }

    /**
     * Saves and uploads only when no id is stored or the new one differs, so repeated callbacks
     * with the same id cause no upload.
     */
    public void saveClientInfo(String cid, String cname)
    {
        String oldCid = AppContext.getInstance().getClientId();
        if (TextUtils.isEmpty(oldCid) || !oldCid.equals(cid))
        {
            AppContext.getInstance().saveClientId(cid, cname);
            serverController
                    .getMainController().uploadClientId();
        }
    }

    public void enqueue(byte[] bytes)
    {
        // Null payloads are ignored; the deque is created without a set capacity.
        if (bytes != null)
        {
            queue.add(bytes);
        }
    }

    @Override
    public void start()
    {
        // Guarded by running, so repeated calls neither set up the SDK again nor start a second
        // worker.
        if (!running)
        {
            running = true;
            Context ctx = AppContext.getInstance().getContext();
            PushManager.getInstance().initialize(ctx, null);
            PushManager.getInstance().registerPushIntentService(ctx,
                    AppContext.getInstance().getServiceConfig().pushIntentServiceClass);
            LogUtil.print("getuiService....start");
            startWorkerThread();
            if (LogUtil.DEBUG)
            {
                LogUtil.e("msg", "startMsgService");
            }
        }
    }

    private void startWorkerThread()
    {
        // A thread is created only when none exists or the old one has died, which lets the
        // restart path below replace it.
        if (workerThread == null || !workerThread.isAlive())
        {
            workerThread = new Thread()
            {
                public void run()
                {
                    try
                    {
                        while (running)
                        {
                            long currentTime = System.currentTimeMillis();
                            // One payload per pass with no sleep, so a backlog drains back to
                            // back; the 1 second sleep happens only when the queue is empty.
                            if (queue.size() > 0)
                            {
                                byte[] bytes = queue.removeFirst();
                                // Listeners get the raw bytes before parsing, so a payload that
                                // fails to parse still reaches them.
                                publish(bytes);
                                MsgP msgP = JsonUtil.fromJsonBytes(bytes, MsgP.class);
                                queueMessage(msgP);
                                // currentTime was read at the start of this pass, so the 10 second
                                // wait counts from then.
                                lastReceiveTime = currentTime;
                            }
                            else
                            {
                                // 最后一条消息到达10秒后上报
                                if (currentTime - lastReceiveTime >= 10000L
                                        && lastReceiveTime != 0)
                                {
                                    // With the last payload at time t, a signal is posted about
                                    // once a second from t+10s until a successful report with
                                    // nothing pending sets lastReceiveTime back to 0.
                                    Message msg = flushHandler.obtainMessage();
                                    msg.what = 5;
                                    msg.sendToTarget();
                                }
                                try
                                {
                                    sleep(1000);
                                }
                                catch (InterruptedException e)
                                {
                                    if (LogUtil.DEBUG)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        if (LogUtil.DEBUG)
                        {
                            e.printStackTrace();
                        }
                        // The loop goes on in a new worker thread, and this one ends.
                        workerThread = null;
                        startWorkerThread();
                    }
                }
            };
            workerThread.start();
        }
    }

    private void queueMessage(MsgP msgP)
    {
        // A payload that does not parse gives null, which is not reported.
        if (msgP != null)
        {
            pendingMessages.add(msgP);
        }
    }
}
