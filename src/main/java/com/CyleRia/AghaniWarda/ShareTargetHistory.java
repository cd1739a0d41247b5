/*
 * Keeps, for each history file name, one shared model: the activities that can handle an Intent
 * and a bounded list of weighted choices among them. getInstance returns the registry entry and
 * may queue a read on a single background executor. setIntent fills mActivities from the
 * PackageManager. chooseActivity and setDefaultActivity append ActivityWeight records. Each record
 * triggers trimming, a queued persist task, and a persistHistory pass that hands both lists to
 * mPersistence and notifies DataSetObservable observers.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ShareTargetHistory extends DataSetObservable {
    static final String TAG = ShareTargetHistory.class.getSimpleName();
	
    /**
     * sRegistryLock guards sRegistries, which maps each history file name to its single instance;
     * nothing in the class removes entries.
     */
    private static final Object sRegistryLock = new Object();
    
    private static final Map<String, ShareTargetHistory> sRegistries = new HashMap<String, ShareTargetHistory>();

    final Object mInstanceLock = new Object();
    
    /**
     * One worker thread runs the read and persist tasks in submission order, so a persist task
     * queued after a read starts only once that read has finished.
     */
    private static final Executor sExecutor = Executors.newSingleThreadExecutor();
	
    /**
     * Activities resolved for mIntent, rebuilt by each setIntent; index 0 is what
     * getDefaultActivity returns.
     */
    private final List<WeightedResolveInfo> mActivities = new ArrayList<WeightedResolveInfo>();
	
    /**
     * Choice records in insertion order, oldest first; trimHistory drops from the front once the
     * count exceeds mHistorySize.
     */
    final List<ActivityWeight> mHistoricalRecords = new ArrayList<ActivityWeight>();
	
    private ListsCallback mPersistence = new AppRanker(this, (byte)0);
	
    private Intent mIntent;
	
    private Checkable mListener;
	
    /** Maximum number of records to keep around. */
    private int mHistorySize = 50;
    
    final Context mContext;
    
    final String mHistoryFileName;
    
    /**
     * mCanReadHistory and mHistoryChanged start true, so the first getInstance call queues a read
     * and sets mReadStarted. addHistoricalRecord throws unless mReadStarted was set this way.
     */
    private boolean mCanReadHistory = true;
    
    private boolean mReadStarted = false;
    
    boolean mHistoryChanged = true;
    
    final Handler mHandler = new Handler();

    /**
     * Lookup and creation happen under sRegistryLock, so callers passing the same name share one
     * instance. An empty or null name still registers an instance but never queues a read.
     */
    public static ShareTargetHistory getInstance(final Context context, final String historyFileName) {
        synchronized (sRegistryLock) {
        	ShareTargetHistory dataModel = sRegistries.get(historyFileName);
            if (dataModel == null) {
                dataModel = new ShareTargetHistory(context, historyFileName);
                sRegistries.put(historyFileName, dataModel);
            }
            synchronized (dataModel.mInstanceLock) {
                // The flags change before the task is queued. Repeated calls queue no further read
                // until addHistoricalRecord sets mCanReadHistory and something sets
                // mHistoryChanged again.
                if (dataModel.mCanReadHistory && dataModel.mHistoryChanged) {
                    dataModel.mCanReadHistory = false;
                    dataModel.mReadStarted = true;
                    if (!TextUtils.isEmpty(dataModel.mHistoryFileName)) {
                        sExecutor.execute(new AudioHost(dataModel, (byte) 0));
                    }
                }
            }
            return dataModel;
        }
    }
    
    /**
     * Keeps the application context rather than the caller's, since the instance lives in a static
     * registry. Example: "history" becomes "history.xml", while "a.xml" and an empty name are kept
     * as given.
     */
    private ShareTargetHistory(final Context context, final String historyFileName) {
        this.mContext = context.getApplicationContext();
        if (!TextUtils.isEmpty(historyFileName)
                && !historyFileName.endsWith(".xml")) {
            this.mHistoryFileName = historyFileName + ".xml";
        } else {
        	this.mHistoryFileName = historyFileName;
        }
    }
	
    /**
     * Appends a record, then trims the list, queues a persist task and runs persistHistory. It
     * throws IllegalStateException if getInstance never started a read. ArrayList.add always
     * returns true, so the result is always true.
     */
    private boolean addHistoricalRecord(final ActivityWeight historicalRecord) {
        synchronized (mInstanceLock) {
            final boolean added = mHistoricalRecords.add(historicalRecord);
            if (added) {
                mHistoryChanged = true;
                trimHistory();
                synchronized (mInstanceLock) {
                    if (!mReadStarted) {
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    }
                    // mHistoryChanged was set just above, so every added record queues a persist
                    // task. mCanReadHistory is re-enabled here, while mHistoryChanged is cleared.
                    if (mHistoryChanged) {
                        mHistoryChanged = false;
                        mCanReadHistory = true;
                        if (!TextUtils.isEmpty(mHistoryFileName)) {
                            sExecutor.execute(new PersistHistoryTask(this, (byte) 0));
                        }
                    }
                }
                persistHistory();
            }
            return added;
        }
    }
    
    final void persistHistory() {
        synchronized (mInstanceLock) {
            // Returns early with no persistence callback or no resolved activities. Otherwise it
            // passes the live activity list and a read-only view of the records to onResult, then
            // notifies observers, all under the lock.
            if (mPersistence == null || mActivities.isEmpty()) {
                return;
            }
            final ListsCallback persistence = mPersistence;
            final Intent intent = mIntent;
            persistence.onResult(mActivities, Collections.unmodifiableList(mHistoricalRecords));
            notifyChanged();
        }
    }
    
    /**
     * addHistoricalRecord calls this while holding mInstanceLock. Example: with mHistorySize 50
     * and 53 records, trimCount is 3, and index 0 is removed three times, dropping the three
     * oldest.
     */
    final void trimHistory() { 
    	final int recordCount = mHistoricalRecords.size();
        final int trimCount = recordCount - mHistorySize;
        if (trimCount <= 0) {
            return;
        }
        mHistoryChanged = true;
        for (int i = 0; i < trimCount; i++) {
        	final ActivityWeight historicalRecord = mHistoricalRecords.remove(0);
        }
    }

    /**
     * Marks the history as changed, so a later getInstance may queue a read if mCanReadHistory is
     * also set; it always returns true.
     */
    static boolean access$2900(final ShareTargetHistory history) {
        history.mHistoryChanged = true;
        return true;
    }

    public final int getActivityCount() {
        synchronized (mInstanceLock) {
            return mActivities.size();
        }
    }
	
    /**
     * Matches by reference, so only ResolveInfo objects obtained from this model are found; any
     * other object gives -1.
     */
    public final int getActivityIndex(final ResolveInfo activity) {
        final List<WeightedResolveInfo> activities = mActivities;
        final int activityCount = activities.size();
        for (int i = 0; i < activityCount; i++) {
        	final WeightedResolveInfo currentActivity = activities.get(i);
            if (currentActivity.resolveInfo == activity) {
                return i;
            }
        }
        return -1;
    }
	
    public final ResolveInfo getActivity(final int index) {
        synchronized (mInstanceLock) {
            return mActivities.get(index).resolveInfo;
        }
    }
	
    /**
     * Passing the same Intent object again does nothing. Any other value rebuilds mActivities from
     * queryIntentActivities with flags 0. A null Intent leaves the list empty and notifies
     * observers directly, because persistHistory returns early on an empty list.
     */
    public final void setIntent(final Intent intent) {
        synchronized (mInstanceLock) {
            if (mIntent == intent) {
                return;
            }
            mIntent = intent;
            mActivities.clear();
            if (mIntent != null) {
            	final List<ResolveInfo> resolveInfos = mContext.getPackageManager().queryIntentActivities(mIntent, 0);
            	final int resultCount = resolveInfos.size();
                for (int i = 0; i < resultCount; i++) {
                    final ResolveInfo resolveInfo = resolveInfos.get(i);
                    mActivities.add(new WeightedResolveInfo(this, resolveInfo));
                }
                persistHistory();
            } else {
                notifyChanged();
            }
        }
    }
	
    public final void setOnChooseActivityListener(final Checkable listener) {
        mListener = listener;
    }
	
    /**
     * Builds a copy of mIntent aimed explicitly at the chosen activity. If a listener is set and
     * isAvailable returns true, it returns null and records nothing. Otherwise it adds a record
     * with weight 1.0 and the current time.
     */
    public final Intent chooseActivity(final int index) {
        final WeightedResolveInfo chosenActivity = mActivities.get(index);
        final ComponentName chosenName = new ComponentName(chosenActivity.resolveInfo.activityInfo.packageName, chosenActivity.resolveInfo.activityInfo.name);

        final Intent choiceIntent = new Intent(mIntent);
        choiceIntent.setComponent(chosenName);

        if (mListener != null) {
            final Intent choiceIntentCopy = new Intent(choiceIntent);
            final boolean handled = mListener.isAvailable();
            if (handled) {
                return null;
            }
        }

        final ActivityWeight historicalRecord = new ActivityWeight(chosenName, System.currentTimeMillis(), 1.0F);
        addHistoricalRecord(historicalRecord);

        return choiceIntent;
    }
	
    /**
     * Returns the first resolved activity, or null when none are resolved.
     */
    public final ResolveInfo getDefaultActivity() {
        synchronized (mInstanceLock) {
            if (!mActivities.isEmpty()) {
                return mActivities.get(0).resolveInfo;
            }
        }
        return null;
    }
	
    /**
     * Both get calls throw IndexOutOfBoundsException for a bad index, including on an empty list.
     * Example: an old default of weight 3.0 and a new one of 1.0 give a record weight of 3.0 - 1.0
     * + 5.0 = 7.0.
     */
    public final void setDefaultActivity(final int i) {
        final WeightedResolveInfo newDefaultActivity = mActivities.get(i);
        final WeightedResolveInfo oldDefaultActivity = mActivities.get(0);

        final float weight;
        if (oldDefaultActivity != null) {
            weight = oldDefaultActivity.weight - newDefaultActivity.weight + 5.0F;
        } else {
            weight = 1.0F;
        }

        final ComponentName defaultName = new ComponentName(newDefaultActivity.resolveInfo.activityInfo.packageName, newDefaultActivity.resolveInfo.activityInfo.name);
        final ActivityWeight historicalRecord = new ActivityWeight(defaultName, System.currentTimeMillis(), weight);
        addHistoricalRecord(historicalRecord);
    }
}
