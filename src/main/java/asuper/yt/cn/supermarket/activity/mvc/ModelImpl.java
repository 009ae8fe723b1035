/*
 * Base class for models that run work off the UI thread and report back on it. doAsync queues
 * either a plain Runnable or the first step of an AsyncBusiness chain on one static single-thread
 * executor shared by every model, so background tasks from all models run one at a time in
 * submission order. runOnMain and onComlete post to a handler bound to the main looper, and
 * onComlete forwards to the optional DataRequestCallback given at construction. destroy clears the
 * controller, handler, callback and state. SimpleJsonHandler turns network errors into onComlete
 * calls on its model.
 */
package asuper.yt.cn.supermarket.activity.mvc;

import android.os.Handler;
import android.os.Looper;

import asuper.yt.cn.supermarket.https.JSONHandler;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 父Model抽象类
 */
public abstract class ModelImpl<T> implements Model<T> {

    /**
     * Static, so one worker thread serves all ModelImpl instances; a long task in one model delays
     * the queued tasks of every other model.
     */
    private static ExecutorService dbOpreationThreadPool = Executors
            .newFixedThreadPool(1);

    /**
     * Left null here; subclasses fill it, and getState returns whatever they set, or null after
     * destroy.
     */
    protected T state;

    protected Controller controller;

    private Handler mHandler;

    private DataRequestCallback callback;

    public interface DataRequestCallback {
        void onComplete(String errMsg, boolean isSuccess);
    }

    public ModelImpl(Controller controller) {
        this(controller, null);
    }

    public ModelImpl(Controller controller, DataRequestCallback callback) {
        // Both checks fail fast at construction, so the rest of the class can rely on a non-null
        // controller and context until destroy.
        if (controller == null) {
            throw new RuntimeException(
                    "Controller set for Model can not be null!");
        }

        if (controller.getContext() == null) {
            throw new RuntimeException(
                    "Context returned by Controller set for Model can not be null!");
        }

        this.controller = controller;
        this.callback = callback;

        // The handler binds to the main looper, so runOnMain and completion callbacks run on the
        // UI thread whichever thread builds the model.
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public T getState() {
        return state;
    }

    /**
     * 启动异步操作链（Business链）
     *
     * @param appendix      初始参数集
     * @param firstBusiness 业务链的第一个业务
     */
    public final void doAsync(final HashMap<String, Object> appendix,
                              final AsyncBusiness firstBusiness) {
        // A null first step means no task is queued at all.
        if (firstBusiness == null) {
            return;
        }
        dbOpreationThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The step's run result goes straight into its own next method together with the
                // step itself, so whether the chain continues is decided by that next
                // implementation.
                firstBusiness.next(firstBusiness.run(appendix), firstBusiness);
            }
        });
    }

    /**
     * 异步执行简单业务
     *
     * @param simpleBusiness 简单业务对象
     */
    public final void doAsync(Runnable simpleBusiness) {
        dbOpreationThreadPool.execute(simpleBusiness);
    }

    /**
     * 运行代码块到UI线程
     *
     * @param runnable
     */
    public final void runOnMain(Runnable runnable) {
        mHandler.post(runnable);
    }

    /**
     * 数据请求完成时的回调
     *
     * @param errMsg
     * @param isSuccess
     */
    protected void onComlete(final String errMsg, final boolean isSuccess) {
        if (callback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the posted task because destroy may clear the callback
                    // after the post but before the main thread runs it.
                    if (callback != null) {
                        callback.onComplete(errMsg, isSuccess);
                    }
                }
            });
        }
    }

    /**
     * Drops the references to the controller, and through it the context, as well as the handler,
     * callback and state; tasks already queued on the executor are not cancelled.
     */
    public void destroy() {
        controller = null;
        mHandler = null;
        callback = null;
        state = null;
    }

    public interface AsyncBusiness {

        /**
         * 运行具体的业务，有返回参数
         *
         * @param appendix 参数集
         * @return
         */
        HashMap<String, Object> run(HashMap<String, Object> appendix);

        /**
         * 业务链执行完毕
         *
         * @param result
         */
        void complete(String result);

        /**
         * 指定后续业务
         *
         * @param param
         * @param nextBusiness
         */
        void next(HashMap<String, Object> param, AsyncBusiness nextBusiness);
    }


    /**
     * 代理JSONHandler，功能是处理接口出现错误，抛出onComlete(String errMsg, boolean isSuccess)
     */
    public abstract class SimpleJsonHandler<T extends ModelImpl> extends JSONHandler {
        private T model;

        public SimpleJsonHandler(T model) {
            this.model = model;
        }

        /**
         * Network failure reports the throwable's message as errMsg, while succError below reports
         * a null message; both pass isSuccess as false.
         */
        @Override
        public void failure(int statusCode, String responseBody, Throwable e) {
            model.onComlete(e.getMessage(), false);
        }

        @Override
        public void succError() {
            model.onComlete(null, false);
        }

    }
}
