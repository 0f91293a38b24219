/*
 * Keeps an in-memory list of PubListItem entries, loads it from and saves it to a
 * newline-separated file in the data directory, and renders a randomly chosen eligible item's
 * image as a screen-sized bitmap. Items are matched by Id. AddItem updates or appends an item and
 * marks it visible, and SetInVisible hides every item, so calling SetInVisible before a batch of
 * AddItem calls leaves only the re-added items visible. SaveToFile then writes only those items.
 * getRandomImage sets Current, which getCurrentLink and getCurrentAction read afterwards.
 */
package com.fenmenia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class PubListHandler {
	private static String TAG = "PubListHandler";
	private List<PubListItem> PubListItemList;

	private Random rand;
	/**
	 * List position picked by the last getRandomImage call. It is -1 until then, or when no
	 * eligible item was found, and getCurrentLink and getCurrentAction then return their defaults.
	 */
	private int Current;

	public PubListHandler() {
		PubListItemList = new ArrayList<PubListItem>();
		rand = new Random();
		Current = -1;
	}

	//===============================================================================================
	// Index checks
	public boolean CheckIndex(int Index) {
		// Valid positions run from 0 to getCount()-1, so the -1 "no item" value is rejected.
		return ((Index > -1) && (Index < getCount()));
	}

	//===============================================================================================
	// Files
	public void LoadFromFile(String FN) {
		// Loading replaces the list rather than merging into it.
		Clear();

		String S = RDOUtils.ReadFromFile(RDOUtils.getDataDirectory() + FN);

		// Parse the string and update the lists
		ComaStringTokenizer Data = new ComaStringTokenizer(S, "\n");
		S = Data.nextToken();
		// Each line becomes one item, so the loop relies on nextToken returning null once the
		// lines run out. A line that fails to parse still adds an item, left with Visible 0.
		while (S != null) {
			PubListItemList.add(new PubListItem(S.trim()));
			S = Data.nextToken();
		}
	}

	public void SaveToFile(String FN) {
		// Any previous file is removed first, then one line per visible item is written, so hidden
		// items are dropped from the saved file.
		RDOUtils.DeleteFile(RDOUtils.getDataDirectory() + FN);
		for (int i = 0; i < getCount(); i++) {
			PubListItem pubListItem = PubListItemList.get(i);
			if (pubListItem.getVisible() != 0)
				RDOUtils.WriteToFile(RDOUtils.getDataDirectory() + FN,
						pubListItem.getAsString());
		}
	}

	//===============================================================================================
	// Collection
	public void SetInVisible() {
		for (int i = 0; i < getCount(); i++) {
			PubListItem pubListItem = PubListItemList.get(i);
			pubListItem.setVisible(0);
		}
	}

	public void Clear() {
		PubListItemList.clear();
	}

	public void Add(PubListItem Item) {
		PubListItemList.add(Item);
	}

	public boolean IdExists(int _Id) {
		boolean Ret = false;
		for (int i = 0; i < getCount(); i++) {
			PubListItem pubListItem = PubListItemList.get(i);
			if (pubListItem.getId() == _Id) {
				Ret = true;
				break;
			}
		}
		return Ret;
	}

	public PubListItem FindId(int _Id) {
		PubListItem Ret = null;
		for (int i = 0; i < getCount(); i++) {
			PubListItem pubListItem = PubListItemList.get(i);
			if (pubListItem.getId() == _Id) {
				Ret = pubListItem;
				break;
			}
		}
		return Ret;
	}

	public void AddItem(String _FileName, int _Action, int _Delay, int _Active,
			String _Link, int _Id, int _Priority, Date _BeginDate, Date _EndDate) {
		// A new Id appends a fresh visible item. A known Id has every field except Id overwritten
		// and is made visible again, which undoes SetInVisible for that item.
		PubListItem pubListItem = FindId(_Id);
		if (pubListItem == null)
			PubListItemList.add(new PubListItem(_FileName, _Action, _Delay,
					_Active, _Link, _Id, _Priority, _BeginDate, _EndDate));
		else {
			pubListItem.setFileName(_FileName);
			pubListItem.setAction(_Action);
			pubListItem.setDelay(_Delay);
			pubListItem.setActive(_Active);
			pubListItem.setLink(_Link);
			pubListItem.setPriority(_Priority);
			pubListItem.setBeginDate(_BeginDate);
			pubListItem.setEndDate(_EndDate);
			pubListItem.setVisible(1);
		}
	}

	public int getCount() {
		return PubListItemList.size();
	}

	public int getActiveCount() {
		int Cnt = 0;
		// Counts only items whose Active and Visible are both exactly 1.
		for (int i = 0; i < getCount(); i++)
			if ((getItem(i).getActive() == 1) && (getItem(i).getVisible() == 1))
				Cnt++;
		return Cnt;
	}

	public PubListItem getItem(int position) {
		return (CheckIndex(position)) ? PubListItemList.get(position) : null;
	}

	public long getItemId(int position) {
		// The position itself serves as the id.
		return position;
	}

	public int getRandomId() {
		if (getCount() == 0)
			return -1;
		// Picks are random with replacement: the first pick plus up to 2*count re-picks. For
		// example, with 3 items Cnt is 6, and the loop returns -1 after six re-picks.
		int Cnt = getCount() * 2;
		int i = rand.nextInt(getCount());
		PubListItem pubListItem = PubListItemList.get(i);
		File AFile = new File(RDOUtils.getImagesDirectory()
				+ pubListItem.getFileName());
		// An item qualifies only if its image file exists in the images directory and it is both
		// active and visible.
		while ((!AFile.exists()) || (pubListItem.getActive() == 0)
				|| (pubListItem.getVisible() == 0)) {
			i = rand.nextInt(getCount());
			pubListItem = PubListItemList.get(i);
			AFile = new File(RDOUtils.getImagesDirectory()
					+ pubListItem.getFileName());
			Cnt--;
			if (Cnt <= 0) {
				i = -1;
				break;
			}
		}
		return i;
	}

	public String getFileName(int position) {
		String Ret = "";
		if (CheckIndex(position)) {
			PubListItem pubListItem = PubListItemList.get(position);
			Ret = pubListItem.getFileName();
		}
		return Ret;
	}

	public int getId(int position) {
		// Returns 0 for an out-of-range position.
		int Ret = 0;
		if (CheckIndex(position)) {
			PubListItem pubListItem = PubListItemList.get(position);
			Ret = pubListItem.getId();
		}
		return Ret;
	}

	public int getCurrent() {
		return Current;
	}

	public String getCurrentLink() {
		String Ret = "";
		if (CheckIndex(Current)) {
			PubListItem pubListItem = PubListItemList.get(Current);
			Ret = pubListItem.getLink();
		}
		return Ret;
	}

	public int getCurrentAction() {
		// 86001 is returned when Current does not point at an item.
		int Ret = 86001;
		if (CheckIndex(Current)) {
			PubListItem pubListItem = PubListItemList.get(Current);
			Ret = pubListItem.getAction();
		}
		return Ret;
	}

	public Bitmap getRandomImage() {
		// Current is stored even when it is -1. getImage(-1) then throws inside its try block, so
		// the result is null.
		Current = getRandomId();
		return getImage(Current, true);
	}

	/**
	 * Id is a list position here, not an item's Id. FS selects the drawing offsets used below.
	 */
	public Bitmap getImage(int Id, boolean FS) {
		Bitmap Bmp = null;

		try {
			int offsetX = 0;
			PubListItem pubListItem = PubListItemList.get(Id);
			InputStream in = new FileInputStream(
					RDOUtils.getImagesDirectory()
							+ pubListItem.getFileName());
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass decodes only the bounds to learn the width and height. It consumes
			// the stream, so the file is reopened for the full decode.
			options.inJustDecodeBounds = true;

			// Read only the image dimensions
			BitmapFactory.decodeStream(in, null, options);
			in.close();

			int inWidth = options.outWidth;
			int inHeight = options.outHeight;

			in = new FileInputStream(RDOUtils.getImagesDirectory()
					+ pubListItem.getFileName());
			options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			// scalex makes the image width match the screen width.
			float scalex = (float) RDOUtils.getWidthPx() / (float) inWidth;
			Bitmap roughBitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			Matrix m = new Matrix();
			float scaley;
			// Example: a 500x1000 image on a 1000x1500 screen gives scalex 2 and a scaled height
			// of 2000. That exceeds 1550, so scaley becomes 990/500 = 1.98. A scaled height below
			// the screen height is instead stretched to fill it exactly.
			if (((float) inHeight * scalex) > (RDOUtils.getHeightPx() + 50))
				scaley = (float) (RDOUtils.getWidthPx() - 10) / (float) inWidth;
			else if (((float) inHeight * scalex) < RDOUtils.getHeightPx())
				scaley = (float) RDOUtils.getHeightPx() / (float) inHeight;
			else
				scaley = scalex;
			m.postScale(scalex, scaley);

			Bitmap newBitmap = Bitmap.createBitmap(roughBitmap, 0, 0,
					inWidth, inHeight, m, true);

			// The result is always screen-sized, and any part of the scaled image outside it is
			// cropped.
			Bmp = Bitmap.createBitmap(RDOUtils.getWidthPx(),
					RDOUtils.getHeightPx(), newBitmap.getConfig());
			Canvas canvas = new Canvas(Bmp);
			// Tall images are shifted up by three quarters of the overflow, computed from
			// inHeight*scalex. In the example that is -(2000-1500)*3/4 = -375. When FS is false,
			// the image also moves up by half the status bar height plus 1.
			if (FS)
				if (((float) inHeight * scalex) > RDOUtils.getHeightPx())
					canvas.drawBitmap(newBitmap, offsetX,
							-3f * ((inHeight * scalex) - RDOUtils
									.getHeightPx()) / 4f, null);
				else
					canvas.drawBitmap(newBitmap, new Matrix(), null);
			else if (((float) inHeight * scalex) > RDOUtils.getHeightPx())
				canvas.drawBitmap(newBitmap, offsetX, -RDOUtils
						.getStatusBarHeight() / 2 - 1 - 3f
						* ((inHeight * scalex) - RDOUtils.getHeightPx())
						/ 4f, null);
			else
				canvas.drawBitmap(newBitmap, 0, -RDOUtils
						.getStatusBarHeight() / 2 - 1, null);
		} catch (Exception e) {
			// Any exception, such as a bad index, a missing file or a failed decode, is logged,
			// and the bitmap is returned as null or left partly drawn.
			RDOLogs.Error(TAG, "GetImage " + e.getMessage());
		}

		return Bmp;
	}
}
