/*
 * Renders a conversation as a series of image pages. share stacks one view per message in a
 * vertical LinearLayout of the configured width, with a date header at each day change. When the
 * next message would push the page past the configured height, the page gets a header, optional
 * counts, a page number and a signature, is drawn to a bitmap, compressed and saved. Every page,
 * attachment and attachments directory goes into generatedFiles, and a failed page or a cancel
 * deletes all of them. setPreferences and setProgressListener must be called before share, which
 * uses both on entry without null checks.
 */
package com.weltenix.smsshare2.sharer;

import static android.view.View.MeasureSpec.makeMeasureSpec;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.resources.StringIds;

import com.weltenix.smsshare2.smsdb.entities.Conversation;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.util.BitmapUtils;
import com.weltenix.smsshare2.util.FileUtils;
import com.weltenix.smsshare2.util.MiscUtils;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.widgets.DateHeaderView;
import com.weltenix.smsshare2.widgets.MessageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ImageSharer implements Sharer {

	private Context context;
	private PreferencesHelper prefs;
	private ShareListener progressListener;
	private List<File> generatedFiles;
	private final boolean includeAttachments;
	/**
	 * Reset at the start of share and set by cancel; share checks it before each message, so a
	 * cancel takes effect between messages, not during one.
	 */
	private boolean cancelled;
	/**
	 * Computed once per share; renderPage derives every page name from it.
	 */
	private String baseName;
	private String token;

	public ImageSharer(boolean includeAttachments) {
		generatedFiles = new ArrayList<>();
		this.includeAttachments = includeAttachments;
	}

	/**
	 * A single-line centered label with 10 dp padding, used for the header, the signature, the
	 * page counter and the messages count.
	 */
	private TextView createLabel(Context context) {
		TextView label = new TextView(context);
		int padding = (int) MiscUtils.dpToPx(10, context);
		label.setPadding(padding, padding, padding, padding);
		label.setGravity(Gravity.CENTER);
		label.setLines(1);
		return label;
	}

	/**
	 * Deletes each tracked file, directories recursively, ignoring failures, then empties the
	 * list, so getFiles returns nothing after a failed or cancelled run.
	 */
	private void deleteGeneratedFiles() {
		for (File file : generatedFiles) {
			try {
				if (file.exists()) {
					FileUtils.deleteRecursively(file);
				}
			} catch (Exception ignored) {
			}
		}
		generatedFiles.clear();
	}

	@NonNull
	private String getFileExtension() {
		String extension;
		// Index 0 and any unknown value map to jpg; getCompressFormat uses the same indices, so
		// the two switches must stay in step or file names and content would disagree.
		switch (prefs.photosFormat) {
			default:
			case 0:
				extension = "jpg";
				break;
			case 1:
				extension = "png";
				break;
			case 2:
				extension = "webp";
				break;
		}
		return extension;
	}

	private View createDateHeader(Context context, Date date) {
		DateHeaderView dateHeaderView = new DateHeaderView(context);
		dateHeaderView.setDate(date);
		dateHeaderView.refresh();
		final LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dateHeaderView.setLayoutParams(layoutParams);
		return dateHeaderView;
	}

	@NonNull
	private Bitmap.CompressFormat getCompressFormat() {
		Bitmap.CompressFormat format;
		switch (prefs.photosFormat) {
			default:
			case 0:
				format = Bitmap.CompressFormat.JPEG;
				break;
			case 1:
				format = Bitmap.CompressFormat.PNG;
				break;
			case 2:
				format = Bitmap.CompressFormat.WEBP;
				break;
		}
		return format;
	}

	/**
	 * Image width is capped at the page width; update runs after the message and export mode are
	 * set and before share measures the view.
	 */
	private MessageView createMessageView(Context context, Message message, int layoutWidth) {
		MessageView messageView = new MessageView(context);
		messageView.setImageMaxWidth(layoutWidth);
		messageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		messageView.setMessage(message);
		messageView.setExportMode(true);
		messageView.update();
		return messageView;
	}

	/**
	 * Measures at targetWidth, the width the page is drawn at, with an unspecified height (spec 0),
	 * so the height is the one the page gets.
	 */
	private int measureScaledHeight(View view, int targetWidth) {
		view.measure(makeMeasureSpec(targetWidth, MeasureSpec.EXACTLY), 0);
		return view.getMeasuredHeight();
	}

	/**
	 * On failure every file generated so far in this run, earlier pages and attachments included,
	 * is deleted, and share returns false.
	 */
	private boolean saveRenderedPage(View root, int layoutWidth, int pageNumber, Conversation conversation
			, float scale, File outDir) {
		File saved = renderPage(root, layoutWidth, pageNumber, conversation, scale, outDir);
		if (saved != null) {
			generatedFiles.add(saved);
			return true;
		}
		deleteGeneratedFiles();
		return false;
	}

	private File renderPage(View root, int layoutWidth, int pageNumber, Conversation conversation, float scale
			, File outDir) {
		if (token == null) {
			token = MiscUtils.randomString(6);
		}
		// The first page (number 0) gets no suffix; e.g. baseName "Me_Anna" as png gives
		// Me_Anna.png, then Me_Anna_1.png, Me_Anna_2.png.
		String fileName = baseName + (pageNumber > 0 ? "_" + pageNumber : "")
				+ "." + getFileExtension();
		File outFile = new File(outDir, fileName);
		Bitmap image = BitmapUtils.viewToBitmap(
				root, layoutWidth, prefs.backgroundColor);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(outFile);
			// photosQuality is passed for every format; Android ignores it for lossless PNG.
			image.compress(getCompressFormat(), prefs.photosQuality, fos);
			fos.close();
			// The bitmap is recycled on both paths once it has been compressed, which frees its
			// pixel memory at once.
			image.recycle();
			return outFile;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				image.recycle();
				if (fos != null) {
					fos.close();
				}
			} catch (IOException ioe) {
				e.printStackTrace();
			}
			return null;
		}
	}

	@Override
	public boolean share(Conversation conversation, List<Message> messages, Context context, File outputDir) {
		this.context = context;
		cancelled = false;
		int total = messages.size();
		progressListener.onProgress(0);
		// buildBaseName returns a name, extension included, that is free in outputDir; stripping
		// the extension leaves the stem used for every page.
		baseName = FileUtils.getFileNameWithoutExtension(
				ExportFiles.buildBaseName(context, conversation,
						outputDir, getFileExtension(), null));
		float scale = context.getResources().getDisplayMetrics().density;
		// Width and height from the preferences are used directly as pixel measure specs; the page
		// layout keeps a fixed width and wraps its height.
		int layoutWidth = prefs.photosWidth;
		int layoutHeight = prefs.photosHeight;
		LinearLayout pageLayout = new LinearLayout(context);
		pageLayout.setOrientation(LinearLayout.VERTICAL);
		pageLayout.setLayoutParams(new LayoutParams(layoutWidth, LayoutParams.WRAP_CONTENT));
		Bitmap bgImage = this.prefs.backgroundImage;
		// A background image is tiled in both directions; otherwise the plain background color
		// fills the page.
		if (bgImage != null) {
			BitmapDrawable bd = new BitmapDrawable(context.getResources(), bgImage);
			bd.setTileModeX(Shader.TileMode.REPEAT);
			bd.setTileModeY(Shader.TileMode.REPEAT);
			pageLayout.setBackground(bd);
		} else {
			pageLayout.setBackgroundColor(prefs.backgroundColor);
		}
		Calendar calendar = Calendar.getInstance();
		TextView endText = createLabel(context);
		endText.setText(StringIds.signature);
		// The signature is measured once, and its height is reserved on every page.
		endText.measure(
				makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY),
				0);
		int endTextHeight = endText.getMeasuredHeight();
		endText.setTextColor(prefs.headerColor);
		TextView headerView = createLabel(context);
		TextView pageCounterView = createLabel(context);
		String contactNames = conversation.getContactNames(true);
		String myName = prefs.myDisplayName();
		headerView.setText(context.getString(StringIds.header, myName, contactNames));
		headerView.setLines(1);
		headerView.setTextColor(prefs.headerColor);
		pageCounterView.setTextColor(prefs.headerColor);
		headerView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		headerView.measure(
				makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY),
				0);
		// When pages are numbered, the page counter label is taken to be as tall as the header, so
		// the header height is counted twice.
		int headerHeight = headerView.getMeasuredHeight()
				+ (prefs.photosNumbering ? headerView.getMeasuredHeight() : 0);
		int messagesCounterHeight = 0;
		TextView messagesCounter = null;
		if (prefs.showMessagesCount) {
			// messages count
			messagesCounter = createLabel(context);
			messagesCounter.setTextColor(prefs.headerColor);
			// Total, outgoing and incoming counts; e.g. 10 messages with 4 outgoing give 10, 4, 6.
			int counter = messages.size(), out = 0;
			for (Message message : messages) {
				if (message.isOut) {
					out++;
				}
			}
			messagesCounter.setText(context.getString(StringIds.messages_counter,
					counter, out, counter - out));
			messagesCounter.setLines(1);
			messagesCounter.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			messagesCounter.measure(
					makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY),
					0);
			messagesCounterHeight = messagesCounter.getMeasuredHeight();
		}
		// attachmentsDir is created lazily. partsCount counts the pages saved so far and is also
		// the next page's number. cnt is the 1-based index of the current message, used for
		// progress.
		File attachmentsDir = null;
		int partsCount = 0;
		Date nextDate = null, dayStart = null;
		int cnt = 1;
		for (Message message : messages) {
			if (cancelled) {
				deleteGeneratedFiles();
				return false;
			}
			// Handle attachments
			if (includeAttachments && message.hasAttachments()) {
				// Created on the first message with attachments and recorded, so
				// deleteGeneratedFiles removes it along with its contents.
				if (attachmentsDir == null) {
					attachmentsDir = new File(outputDir, ExportFiles.buildBaseName(context, conversation,
							outputDir, null, "_Attachments"));
					attachmentsDir.mkdirs();
					generatedFiles.add(attachmentsDir);
				}
				generatedFiles.addAll(message.saveAttachments(attachmentsDir));
			}
			// Measured at the page width like the message, so the two heights add up.
			int layoutContentHeight = measureScaledHeight(pageLayout, layoutWidth);
			MessageView messageView = createMessageView(context, message, layoutWidth);
			// The page test below adds this height to the current content, the signature and the
			// header, plus the messages count on the first page only, and compares the sum with
			// photosHeight. E.g. height 1000 with content 700, message 200, signature 40 and
			// header 80 gives 1020, so the page is saved first. The test runs only on a non-empty
			// page, so a message taller than a page still gets a page of its own.
			int currentMessageHeight = measureScaledHeight(messageView, layoutWidth);
			View dateHeader = null;
			// dayStart and nextDate hold the midnights before and after the last header's day, so
			// a header is added only when a message falls outside that day. Example: a message at
			// 15:30 on day D sets them to D 00:00 and D+1 00:00, so a message at 23:59 on D gets
			// no header. This works for both sort directions.
			if (nextDate == null || !message.date.before(nextDate) || message.date.before(dayStart)) {
				calendar.setTime(message.date);
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				dayStart = calendar.getTime();
				calendar.add(Calendar.DAY_OF_YEAR, 1);
				nextDate = calendar.getTime();
				dateHeader = createDateHeader(context, message.date);
				// The date header's height joins the message's, so both move to the next page
				// together when the page is full.
				currentMessageHeight += measureScaledHeight(dateHeader, layoutWidth);
			}
			// Create new images, once the page holds a message
			if (pageLayout.getChildCount() > 0 && layoutContentHeight + currentMessageHeight + endTextHeight + headerHeight
					+ (partsCount == 0 ? messagesCounterHeight : 0) > layoutHeight) {
				// Add remaining information and save
				pageLayout.addView(endText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
				// Labels go in at index 0 in the order page counter, messages count, header, so
				// from top to bottom the page reads header, messages count, page counter,
				// messages, signature.
				if (prefs.photosNumbering) {
					pageCounterView.setText(
							context.getString(StringIds.parts, partsCount + 1));
					pageLayout.addView(pageCounterView, 0,
							new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT));
				}
				// The messages count appears on the first page only.
				if (partsCount == 0 && prefs.showMessagesCount) {
					pageLayout.addView(messagesCounter, 0,
							new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT));
				}
				pageLayout.addView(headerView, 0,
						new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
				// Generate bitmap
				boolean saved = saveRenderedPage(pageLayout, layoutWidth, partsCount, conversation,
						scale, outputDir);
				// partsCount advances even on failure; by then saveRenderedPage has already
				// deleted the files.
				partsCount++;
				if (!saved) {
					return false;
				}
				// Clearing also detaches the reused labels, so they can be added to the next page.
				pageLayout.removeAllViews();
			}
			// The message that did not fit opens the new page, with its date header above it.
			if (dateHeader != null) {
				pageLayout.addView(dateHeader);
			}
			pageLayout.addView(messageView, LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			if (progressListener != null) {
				// Progress is the share of messages placed so far; e.g. the 3rd of 12 reports
				// 0.25.
				progressListener.onProgress((float) cnt / total);
			}
			cnt++;
		}
		// Leftover messages form the last page, which is finished the same way.
		if (pageLayout.getChildCount() > 0) {
			// Save final remaining messages
			pageLayout.addView(endText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			if (prefs.photosNumbering && partsCount > 0) {
				// Parts counter only when earlier parts were saved
				pageLayout.addView(pageCounterView, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
				pageCounterView.setText(context.getString(StringIds.parts, partsCount + 1));
			}
			// partsCount is still 0 here only in a single-page export, so in that case the
			// messages count goes on this page.
			if (partsCount == 0 && prefs.showMessagesCount) {
				pageLayout.addView(messagesCounter, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
			}
			pageLayout.addView(headerView, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			boolean saved = saveRenderedPage(pageLayout, layoutWidth, partsCount, conversation, scale
					, outputDir);
			if (!saved) {
				return false;
			}
			pageLayout.removeAllViews();
		}
		// Detaches the background drawable from the layout after the last page.
		pageLayout.setBackground(null);
		return true;
	}

	@Override
	public void cancel() {
		cancelled = true;
	}

	@Override
	public ShareOptions getShareOptions(Context context, String title,
										ShareOptions defaultOptions) {
		// Sets the image MIME type on the caller's defaults in place and returns null.
		defaultOptions.contentType = "image/*";
		return null;
	}

	@Override
	public List<File> getFiles() {
		return generatedFiles;
	}

	@Override
	public boolean setProgressListener(ShareListener listener) {
		// Accepts the listener and returns true, where the text and backup sharers return false.
		progressListener = listener;
		return true;
	}

	@Override
	public void setPreferences(PreferencesHelper preferences) {
		prefs = preferences;
	}

	@Override
	public String[] getRequiredPermissions() {
		return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
	}

	@Override
	public float getProgressWeight() {
		// Relative weight 29, against 0.5 for the text and backup sharers.
		return 29.0f;
	}

	@Override
	public boolean isSharingDisabled() {
		return false;
	}

	@Override
	public boolean isMultipart() {
		return true;
	}

	@Override
	public boolean isAsync() {
		return true;
	}

	@Override
	public boolean isStreamable() {
		return true;
	}

    @Override
    public boolean isSupported() {
        return true;
    }
}
