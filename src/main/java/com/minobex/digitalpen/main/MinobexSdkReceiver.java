/*
 * On a connectivity-change broadcast with the network available, looks up the stored device record
 * for this device's id and syncs it with a server. If that record has no registration id, the
 * device itself is uploaded with a callback; otherwise every stored pen row is read, newest first,
 * stamped with that id and uploaded one by one.
 */
package com.minobex.digitalpen.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.minobex.digitalpen.a.DbHelper;
import com.minobex.digitalpen.a.PenDao;
import com.minobex.digitalpen.a.PenDevice;
import com.minobex.digitalpen.a.PenRecord;
import com.minobex.digitalpen.AppGlobals;
import com.minobex.digitalpen.b.SdkUploader;
import com.minobex.digitalpen.d.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class MinobexSdkReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Any other action, or no network, ends the method without reading or sending anything.
		if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")
				&& NetworkUtils.isNetworkAvailable())
		{
			PenDao dao = new PenDao(AppGlobals.context);
			PenDevice device = dao.findDevice(NetworkUtils
					.getDeviceId(AppGlobals.context));
			// With no stored record for this device id, nothing is synced.
			if (device != null)
			{
				ServerSyncCallback callback = new ServerSyncCallback(this, device, dao);
				// Without a registration id the device is sent first; otherwise the stored pens are sent
				if (TextUtils.isEmpty(device.regId))
				{
					SdkUploader.init();
					SdkUploader.uploadDevice(device, callback);
				}
				else
				{
					uploadPenRecords(device.regId);
				}
			}
		}
	}

	/**
	 * Loads all PenInfo rows into memory, then closes the cursor and database before any upload
	 * starts.
	 */
	public final void uploadPenRecords(String regId)
	{
		DbHelper dbHelper = new DbHelper(AppGlobals.context);
		SQLiteDatabase db = dbHelper.openHelper.getReadableDatabase();
		Cursor cursor = db.query(false, "PenInfo", new String[] { "sdkId", "type", "name",
				"version", "mac", "serialNum", "regId", "penSerialNum" }, null, null, null, null,
				"id DESC", null);
		List<PenRecord> penRecords = new ArrayList<PenRecord>();
		while (cursor.moveToNext())
		{
			PenRecord penRecord = new PenRecord();
			// Column indexes follow the projection order above, so changing one means changing the
			// other.
			penRecord.sdkId = cursor.getString(0);
			penRecord.type = cursor.getInt(1);
			penRecord.name = cursor.getString(2);
			penRecord.version = cursor.getString(3);
			penRecord.mac = cursor.getString(4);
			penRecord.serialNum = cursor.getString(5);
			penRecord.regId = cursor.getString(6);
			penRecord.penSerialNum = cursor.getString(7);
			penRecords.add(penRecord);
		}
		cursor.close();
		db.close();
		// With an empty table, no upload is made.
		if (penRecords.size() > 0)
		{
			for (int i = 0; i < penRecords.size(); i++)
			{
				PenRecord penRecord = penRecords.get(i);
				// The stored regId is overwritten by the given one before sending.
				penRecord.regId = regId;
				PenRecordCallback callback = new PenRecordCallback(this, penRecord);
				SdkUploader.init();
				SdkUploader.upload(penRecord, callback);
			}
		}
	}
}
