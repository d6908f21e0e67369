package com.selvebex.pregnantassistant.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.selvebex.pregnantassistant.activity.PickImageActivity;

/**
 * Pictures for the diary and the belly record: taking one (request 5001, the picture is at
 * imageUriFromCamera), picking one (5002: the system's picker answers with data.getData(), the in-app
 * one with the String extra "path"), cropping one (5003, the String extra "uri" of the cropped copy),
 * and decoding and saving them smaller.
 */
public class ImageUtil {

	public static final int REQUEST_CAMERA = 5001;
	public static final int REQUEST_PICK = 5002;
	public static final int REQUEST_CROP = 5003;

	/** Where the last camera picture is written. */
	public static Uri imageUriFromCamera;

	private static File newFile(Context context, String dir) {
		File folder = new File(context.getFilesDir(), dir);
		folder.mkdirs();
		return new File(folder, System.currentTimeMillis() + ".jpg");
	}

	public static void openCameraImage(Activity activity) {
		File file = newFile(activity, "camera");
		imageUriFromCamera = Uri.fromFile(file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// the camera app writes through a content URI that it is allowed to write to
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, "com.selvebex.pregnantassistant.fileprovider", file));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	/** The system's picker; the picture comes back as data.getData(). */
	public static void openLocalImageBySystem(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_PICK);
	}

	/** The picker through the app; the picture comes back as a file path, extra "path". */
	public static void openLocalImage(Activity activity) {
		activity.startActivityForResult(new Intent(activity, PickImageActivity.class), REQUEST_PICK);
	}

	/** Crops the picture to 3:4; the copy comes back as a file URI, extra "uri". */
	public static void cropImagePath_(Activity activity, String imagePath) {
		Intent intent = new Intent(activity, PickImageActivity.class);
		intent.setAction(PickImageActivity.ACTION_CROP);
		intent.putExtra("path", imagePath);
		activity.startActivityForResult(intent, REQUEST_CROP);
	}

	/** The file path of a picture's URI; a picture with no file of its own is copied to one. */
	public static String getImagePathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor c = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (c != null) {
			try {
				if (c.moveToFirst() && c.getString(0) != null) {
					return c.getString(0);
				}
			} finally {
				c.close();
			}
		}
		File file = newFile(context, "picked");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			return file.getPath();
		} catch (IOException e) {
			closeQuietly(in);
			closeQuietly(out);
			return null;
		}
	}

	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** The picture decoded to at most maxSide pixels a side. */
	private static Bitmap decode(String path, int maxSide) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = new FileInputStream(path);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSide) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		in = new FileInputStream(path);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		if (bitmap == null) {
			throw new IOException("not a picture: " + path);
		}
		return bitmap;
	}

	/** A small copy (thumbnail) of the picture. */
	public static Bitmap revitionImageSize(String path) throws IOException {
		return decode(path, 256);
	}

	/** A copy of the picture to show full width; null when it cannot be read. */
	public static Bitmap compressImage(String path) {
		try {
			return decode(path, 1024);
		} catch (IOException e) {
			return null;
		}
	}

	/** Saves a smaller copy of the picture, turned by degree, in the app's files; returns its path. */
	public static String saveBitmap2file(Context context, String path, int degree) throws IOException {
		Bitmap bitmap = decode(path, 1280);
		if (degree != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		return save(context, bitmap, "pics");
	}

	public static String saveBitmap2file(Context context, String path) throws IOException {
		return saveBitmap2file(context, path, 0);
	}

	/** Saves the bitmap as a JPEG in the app's files folder dir; returns its path. */
	public static String save(Context context, Bitmap bitmap, String dir) throws IOException {
		File file = newFile(context, dir);
		OutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		out.close();
		return file.getPath();
	}
}
