package com.valvavo.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The system's part for the app's services under Robolectric (host code of the start command and
 * the tests): runs each service the app started (startService) through its onStartCommand, and
 * each work item enqueued for a job service (JobIntentService.enqueueWork) by binding the service
 * and starting the job as the job scheduler does, handing the work over its job callback.
 * Tests and the start command that use it name {@link JobQueue} in their shadows.
 */
public final class SystemServices {

    private SystemServices() {
    }

    /** The platform's job scheduler as Robolectric plays it, also keeping the enqueued work. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class JobQueue extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final Deque<Object[]> WORK = new ArrayDeque<>();

        @Override
        @Implementation
        public int enqueue(JobInfo job, JobWorkItem work) {
            synchronized (WORK) {
                WORK.add(new Object[] {job, work});
            }
            return super.enqueue(job, work);
        }
    }

    /** Runs what the app started or enqueued since the last call; returns the services' names. */
    public static List<String> run(Application app) {
        List<String> ran = new ArrayList<>();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() == null) {
                ResolveInfo info = app.getPackageManager().resolveService(started, 0);
                if (info == null) {
                    ran.add("(nothing in the manifest handles " + started + ")");
                    continue;
                }
                started.setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
            }
            if (!started.getComponent().getPackageName().equals(app.getPackageName())) {
                continue;
            }
            String name = started.getComponent().getClassName();
            try {
                Class<? extends Service> cls = Class.forName(name).asSubclass(Service.class);
                Robolectric.buildService(cls, started).create().startCommand(0, 1);
                ran.add(name + (started.getAction() != null ? " " + started.getAction() : ""));
            } catch (ClassNotFoundException | RuntimeException e) {
                ran.add(name + " failed: " + e);
            }
        }
        Object[] item;
        while ((item = next()) != null) {
            JobInfo job = (JobInfo) item[0];
            String name = job.getService().getClassName();
            try {
                startJob(Class.forName(name).asSubclass(Service.class), job, (JobWorkItem) item[1]);
                ran.add(name + " job " + job.getId());
            } catch (ReflectiveOperationException | RuntimeException e) {
                ran.add(name + " job " + job.getId() + " failed: " + e);
            }
        }
        return ran;
    }

    private static Object[] next() {
        synchronized (JobQueue.WORK) {
            return JobQueue.WORK.poll();
        }
    }

    /** Binds the job service and starts its job with one work item, as the job scheduler does. */
    private static void startJob(Class<? extends Service> cls, JobInfo job, JobWorkItem work) throws ReflectiveOperationException {
        Service service = Robolectric.buildService(cls).create().get();
        IBinder binder = service.onBind(new Intent().setComponent(job.getService()));
        final Deque<JobWorkItem> queue = new ArrayDeque<>();
        queue.add(work);
        IJobCallback callback = new IJobCallback.Stub() {
            @Override public JobWorkItem dequeueWork(int jobId) {
                synchronized (queue) {
                    return queue.poll();
                }
            }
            @Override public boolean completeWork(int jobId, int workId) {
                return true;
            }
            @Override public void jobFinished(int jobId, boolean reschedule) { }
            @Override public void acknowledgeStartMessage(int jobId, boolean ongoing) { }
            @Override public void acknowledgeStopMessage(int jobId, boolean reschedule) { }
            @Override public void acknowledgeGetTransferredDownloadBytesMessage(int jobId, int workId, long bytes) { }
            @Override public void acknowledgeGetTransferredUploadBytesMessage(int jobId, int workId, long bytes) { }
            @Override public void updateEstimatedNetworkBytes(int jobId, JobWorkItem item, long down, long up) { }
            @Override public void updateTransferredNetworkBytes(int jobId, JobWorkItem item, long down, long up) { }
            @Override public void setNotification(int jobId, int id, android.app.Notification n, int policy) { }
        };
        PersistableBundle extras = job.getExtras();
        JobParameters params = JobParameters.class.getConstructor(IBinder.class, String.class, int.class, PersistableBundle.class,
                android.os.Bundle.class, android.content.ClipData.class, int.class, boolean.class, boolean.class, boolean.class,
                android.net.Uri[].class, String[].class, android.net.Network.class)
                .newInstance(callback.asBinder(), null, job.getId(), extras, null, null, 0, false, false, false, null, null, null);
        try {
            IJobService.Stub.asInterface(binder).startJob(params);
        } catch (android.os.RemoteException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
