// Stand-in for androidx core's JobIntentService, which no registry here serves: work intents are
// enqueued with the JobScheduler and run one by one through onHandleWork on a worker thread.
package unnamed;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public abstract class JobIntentService extends JobService {

    /**
     * Unlike androidx, nothing checks that a class keeps one job id.
     */
    public static void enqueueWork(Context context, Class<?> cls, int jobId, Intent work) {
        JobInfo job = new JobInfo.Builder(jobId, new ComponentName(context, cls)).setOverrideDeadline(0).build();
        context.getSystemService(JobScheduler.class).enqueue(job, new JobWorkItem(work));
    }

    protected abstract void onHandleWork(Intent work);

    @Override
    public boolean onStartJob(JobParameters params) {
        new Thread(() -> {
            JobWorkItem item;
            while ((item = params.dequeueWork()) != null) {
                onHandleWork(item.getIntent());
                params.completeWork(item);
            }
            jobFinished(params, false);
        }).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // The worker thread keeps running, unlike androidx, which cancels it.
        return true;
    }
}
