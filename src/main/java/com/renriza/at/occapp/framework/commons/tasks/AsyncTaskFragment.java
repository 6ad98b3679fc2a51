/*
 * A retained fragment that runs one WorkerTask on AsyncTask's thread pool and delivers its
 * completion only while it is attached and resumed, so background results survive activity
 * recreation. start and startEx build the task through createTask, execute it and optionally arm a
 * timeout timer. onPostExecute marks a result as pending, and reportResult calls onFinished once
 * the fragment is attached and not paused; otherwise onResume retries. cancel, which the timeout
 * and onDestroy also call, stops a running task, calls onCanceled, stops the timer and calls
 * onReleaseResources. The flags mAttached, mPaused, mRunning and mReportResult are shared between
 * task callbacks and lifecycle callbacks.
 */
package com.renriza.at.occapp.framework.commons.tasks;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.fragment.app.Fragment;

import java.util.Timer;
import java.util.TimerTask;

public abstract class AsyncTaskFragment<Params, Result, Data> extends Fragment {

    private final static String LOG_TAG = AsyncTaskFragment.class.getSimpleName();
    private Timer timer;
    /**
     * Reference to this fragment that the timeout callback uses to call cancel.
     */
    private AsyncTaskFragment asyncTaskFragment = this;

    public abstract class WorkerTask extends AsyncTask<Params, Void, Result> {

        private final Context mContext;
        protected Result mResult = null;
        protected Data mData = null;
        protected Exception mException = null;

        protected WorkerTask() {
            // Takes the application context from the current activity, so a task must be created
            // while getActivity() is non-null; this context is not tied to the lifetime of one
            // activity.
            mContext = getActivity().getApplicationContext();
        }

        protected Context getContext() {
            return mContext;
        }

        protected void setResult(Result result) {
            mResult = result;
        }

        protected Result getResult() {
            return mResult;
        }

        protected void setData(Data data){
            mData = data;
        }

        protected Data getData(){
            return mData;
        }

        protected Exception getException() {
            return mException;
        }

        protected boolean hasException() {
            return mException != null;
        }

        protected abstract void onCanceled();

        protected abstract void onFinished();

        protected abstract void onStarted();

        protected abstract Result runInBackground(Params... params);

        @Override
        protected final void onPreExecute() {
            // Runs on the UI thread before the background work; marking the fragment running makes
            // further start calls do nothing.
            mRunning = true;
            mReportResult = false;

            onStarted();
        }

        @Override
        protected final void onPostExecute(Result result) {
            // Marks a result as pending; reportResult delivers it now if the fragment is attached
            // and resumed, otherwise onResume delivers it later.
            mReportResult = true;
            mRunning = false;

            mResult = result;

            reportResult();
        }

        /**
         * After AsyncTask.cancel, these callbacks run instead of onPostExecute, so no result is
         * reported; the fragment's own cancel calls onCanceled.
         */
        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onCancelled(Result result) {
        }

        @Override
        protected final Result doInBackground(Params... params) {
            // An exception from runInBackground is kept in mException and null is returned, so
            // onPostExecute still runs and onFinished can check hasException.
            try {
                return runInBackground(params);
            } catch (Exception e) {
                mException = e;

                Log.e(LOG_TAG, "Error occurred while performing background operation", e);
            }

            return null;
        }
    }

    public abstract class SimpleWorkerTask extends WorkerTask {

        protected SimpleWorkerTask() {
            super();
        }

        @Override
        protected void onCanceled() {
        }

        @Override
        protected void onFinished() {
        }

        @Override
        protected void onStarted() {
        }
    }

    boolean mAttached = false;
    boolean mPaused = false;

    protected AsyncTaskFragment<Params, Result, Data>.WorkerTask mAsyncTask;

    boolean mRunning = false;
    boolean mReportResult = false;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Keeps this instance when the activity is recreated, so the running task and its flags
        // are kept.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.d(LOG_TAG, this.getClass().getSimpleName() + " is attached to " + getActivity().getClass().getSimpleName());
        mAttached = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(LOG_TAG, this.getClass().getSimpleName() + " resumed");

        mPaused = false;

        reportResult();
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d(LOG_TAG, this.getClass().getSimpleName() + " paused");

        mPaused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // cancel does nothing unless a task is running.
        cancel();

        mAsyncTask = null;

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        Log.d(LOG_TAG, this.getClass().getSimpleName() + " is detached from " + getActivity().getClass().getSimpleName());
        mAttached = false;
    }

    protected Object getCallbackTarget() {

        // Results go to the target fragment when one is set, otherwise to the hosting activity.
        return (getTargetFragment() != null) ? getTargetFragment() : getActivity();
    }

    public void start(Params... params) {
        // Ignored while detached or already running, so at most one task runs at a time.
        if (mAttached && !mRunning) {
            mAsyncTask = (WorkerTask) executeAsyncTask(createTask(), params);

            // The default timeOut of 0 arms no timer.
            setUpTimeOutTimer(timeOut());
        }
    }

    public void startEx(Params... params) {
        if (mAttached && !mRunning) {
            // The params also reach createTask(params), which by default ignores them and calls
            // createTask().
            mAsyncTask = (WorkerTask) executeAsyncTask(createTask(params), params);

            setUpTimeOutTimer(timeOut());
        }
    }

    public void cancel() {
        if (mRunning) {
            // Interrupts the task if it is still running; clearing both flags first means
            // isRunning is false and no pending result is delivered afterwards.
            cancelTaskInterrupt(mAsyncTask);

            mReportResult = false;
            mRunning = false;

            mAsyncTask.onCanceled();
            mAsyncTask = null;

            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            onReleaseResources();
        }
    }

    public boolean isRunning() {
        return mRunning;
    }

    void reportResult() {
        if (mAttached && !mPaused && mReportResult) {
            // The flag is cleared before the callback so one result is delivered once, even though
            // onResume calls this repeatedly.
            mReportResult = false;
            mAsyncTask.onFinished();
            mAsyncTask = null;

            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            onReleaseResources();
        }
    }

    protected Integer timeOut() {

        return 0;
    }

    private void setUpTimeOutTimer(final Integer timeOutMillis) {
        // Fires once; for example a timeOut of 5000 cancels the task after 5 seconds unless
        // reportResult or cancel stops the timer first. The Handler is bound to the thread that
        // called start, so cancel runs there rather than on the Timer thread.
        if (timeOutMillis > 0) {
            timer = new Timer();
            final Handler handler = new Handler();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            asyncTaskFragment.cancel();
                        }
                    });
                }
            }, timeOutMillis);
        }
    }

    abstract protected AsyncTaskFragment<Params, Result, Data>.WorkerTask createTask();

    protected AsyncTaskFragment<Params, Result, Data>.WorkerTask createTask(Params ...params) {
        return createTask();
    }

    protected void onReleaseResources() {
    }

    protected static void cancelTask(AsyncTask<?, ?, ?> task, boolean mayInterruptIfRunning) {
        // Null tasks and tasks that are already finished are left alone.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(mayInterruptIfRunning);
        }
    }

    protected static void cancelTaskInterrupt(AsyncTask<?, ?, ?> task) {
        cancelTask(task, true);
    }

    @TargetApi(Build.VERSION_CODES.M)
    protected static <T> AsyncTask<T, ?, ?> executeAsyncTask(AsyncTask<T, ?, ?> task, T... params) {
        // THREAD_POOL_EXECUTOR lets tasks run in parallel instead of on AsyncTask's default serial
        // executor.
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
