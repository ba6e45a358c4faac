package com.tordanor.telugusamethalu.db;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.tordanor.materialdesign.util.LibPreferences;
import com.tordanor.materialdesign.util.LibUtil;
import com.tordanor.telugusamethalu.MainApplication;
import com.tordanor.telugusamethalu.R;
import com.tordanor.telugusamethalu.util.PreferencesUtil;

import java.io.IOException;

public class DBVersionCheck {
    private Callbacks mCallbacks = sDummyCallbacks;
    private DBUpdateTask mDbUpdateTask = null;
    private Context mContext = null;

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onProceed() {
            // Do nothing.
        }
    };

    public DBVersionCheck(Callbacks callbacks) {
        this.mCallbacks = callbacks;
        mContext = MainApplication.getContext();
    }

    /**
     * Checks the DB Version to verify whether updated or not.
     * If updated, callback onProceed from callbacks after the update.
     * If not updated, callback onProceed from callbacks.
     */
    public void performCheck() {
        // A non-null task means an update is still running, so further calls do nothing and get no
        // onProceed until it ends.
        if (mDbUpdateTask == null) {
            int newVersionCode = LibUtil.getAppVersionCode(mContext);
            // Only a version code above the saved one triggers the copy, so a build that is the
            // same or lower proceeds at once.
            if (newVersionCode > LibPreferences.instance().getLastAppVersion()) {
                mDbUpdateTask = new DBUpdateTask();
                mDbUpdateTask.execute(newVersionCode );
            } else {
                mCallbacks.onProceed();
            }
        }
    }

    /**
     * A callback interface notified when the version check is done and
     * the caller may proceed.
     */
    public interface Callbacks {
        public void onProceed();
    }

    /**
     * Represents an asynchronous update task used to update the database after an application update.
     */
    private class DBUpdateTask extends AsyncTask<Integer, Void, Boolean> {
        private Integer newVersionCode;

        @Override
        protected Boolean doInBackground(Integer... params) {
            // Kept on the task because onPostExecute receives only the status, and the version
            // must be saved there.
            newVersionCode = params[0];
            boolean status = false;
            try {
                ProverbsDB.getInstance(mContext).copyDataBase();
                status = true;
            } catch (IOException e) {
                status = false;
            }
            return status;
        }

        @Override
        protected void onPostExecute(final Boolean status) {
            // Cleared first so that a later performCheck can start a new task, including a retry
            // after a failed copy.
            mDbUpdateTask = null;
            if (status) {
                PreferencesUtil.instance().resetCounts();
                // Saved only after a successful copy. On failure the old version stays, so the
                // next check copies again, and onProceed is not called.
                LibPreferences.instance().saveLastAppVersion(newVersionCode);
                mCallbacks.onProceed();
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.app_name) + " DB Load Failed", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {
            // Without this, a cancelled task would block every later performCheck.
            mDbUpdateTask = null;
        }
    }
}
