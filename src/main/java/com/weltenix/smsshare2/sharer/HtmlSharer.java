/*
 * Exports a conversation's messages as one or more self-contained HTML pages, rendered through the
 * Chunk template "html_template#page". share chooses between a single file and split parts. Each
 * part goes through buildHtmlFile, which turns messages into template rows, fills in styling
 * values from the preferences, optionally saves attachments into a shared folder, and then calls
 * renderToFile. Every written file and the attachment folder are recorded in generatedFiles, which
 * getFiles exposes and which the cancel and failure paths delete. setPreferences must be called
 * before share, because share reads preference fields directly.
 */
package com.weltenix.smsshare2.sharer;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.StringIds;

import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.smsdb.entities.Contact2;
import com.weltenix.smsshare2.smsdb.entities.Conversation;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.util.BitmapUtils;
import com.weltenix.smsshare2.util.FileUtils;
import com.weltenix.smsshare2.util.MiscUtils;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.x5.template.Chunk;
import com.x5.template.Theme;
import com.x5.template.providers.AndroidTemplates;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.progress.ProgressMonitor;

import org.jetbrains.annotations.NotNull;

public class HtmlSharer implements Sharer {
	protected PreferencesHelper preferences;
	private ShareListener progressCallback;
	/**
	 * Not cleared when share starts, so entries from an earlier run remain unless deleteFiles
	 * cleared them.
	 */
	private List<File> generatedFiles = new ArrayList<>();
	/**
	 * Set by cancel and polled between messages in buildHtmlFile and after each part in share.
	 */
	private boolean cancelled;
	private final boolean saveAttachments;
	private ProgressMonitor progressMonitor;

	public HtmlSharer(boolean saveAttachments) {
		this.saveAttachments = saveAttachments;
	}

	/**
	 * Receives the fraction, from 0 to 1, of the current file's work; the wrappers in share
	 * rescale it to overall progress.
	 */
	public interface ProgressListener {
		void onProgress(float fraction);
	}

	@Override
	public boolean share(Conversation conversation, List<Message> messages, Context context,
	                     File targetPath) throws Exception {
		// Reset so that a cancel from a previous run does not abort this one.
		cancelled = false;
		PreferencesHelper prefs = preferences;
		progressMonitor = null;
		if (this.generatedFiles == null) this.generatedFiles = new ArrayList<>();
		targetPath.mkdirs();
		// Built with the "_Attachments" suffix and no extension; all split parts share this one
		// folder.
		File attachmentsPath =
				new File(targetPath, ExportFiles.buildBaseName(context, conversation, targetPath, null, "_Attachments"));
		try {
			// Splits only when enabled, with a positive count smaller than the message total. For
			// example, 250 messages with a count of 100 give ratio 2.5 and total 3, covering parts
			// [0,100), [100,200) and [200,250).
			if (prefs.htmlSplitting && prefs.htmlSplitCount > 0 && prefs.htmlSplitCount < messages.size()) {
				double ratio = (double) messages.size() / (double) prefs.htmlSplitCount;
				float total = (float) Math.ceil(ratio);
				float nr = 1;
				int fileNumber = 1;
				for (int i = 0; i < messages.size(); i += prefs.htmlSplitCount) {
					// The suffix is the 1-based part number.
					String fileName = ExportFiles.buildBaseName(context, conversation, targetPath, getFileExtension(), "" + (fileNumber++));
					final float finalNr = nr;
					final float finalTotal = total;
					List<Message> list =
							messages.subList(i, Math.min(messages.size(), i + prefs.htmlSplitCount));
					File file = buildHtmlFile(conversation, list, context, prefs, targetPath, fileName, attachmentsPath, new ProgressListener() {
						@Override
						public void onProgress(float fraction) {
							// Maps this part's fraction onto the whole export. For part 2 of 3 at
							// fraction 0.5, this gives 1/3 + 0.5/3 = 0.5.
							float part = (finalNr - 1) / finalTotal;
							progressCallback.onProgress(part + fraction / finalTotal);
						}
					});
					nr++;
					if (file != null) generatedFiles.add(file);
					// Checked after each part; buildHtmlFile returns null when cancelled partway
					// through, so nothing is added for that part.
					if (cancelled) {
						// Deletes every recorded file and the attachment folder, then empties the
						// list.
						deleteFiles(attachmentsPath);
						return false;
					}
				}

			} else {
				// A single file uses buildFileName, which has no part-number suffix.
				File file = buildHtmlFile(conversation, messages, context, prefs, targetPath,
						ExportFiles.buildFileName(context, conversation, targetPath, getFileExtension()), attachmentsPath, new ProgressListener() {
					@Override
					public void onProgress(float fraction) {
						progressCallback.onProgress(fraction);
					}
				});
				if (file != null) generatedFiles.add(file);
				if (cancelled) {
					deleteFiles(attachmentsPath);
					return false;
				}
			}
			// onDone is reached only when every part finished without cancellation.
			if (progressCallback != null) progressCallback.onDone();
			return true;
		} catch (Throwable t) {
			// remove partially written output before propagating the failure
			for (File file : generatedFiles) {
				if (file.exists()) file.delete();
			}
			throw t;
		}
	}

	@Override
	public void cancel() {
		// Read into a local so the null check and the call see the same monitor.
		ProgressMonitor progressMonitor = this.progressMonitor;
		if (progressMonitor != null) progressMonitor.cancelAllTasks();
		cancelled = true;
	}

	@Override
	public ShareOptions getShareOptions(Context context, String title, ShareOptions defaultOptions) {
		ShareOptions options = new ShareOptions();
		// Builds fresh options instead of modifying defaultOptions; the subject is the title and
		// the text is the message, a blank line, then the signature.
		options.preShareMessage = context.getString(StringIds.print_html_message);
		options.extras.putString(Intent.EXTRA_SUBJECT, title);
		options.extras.putString(Intent.EXTRA_TEXT, context.getString(StringIds.print_html_message) + "\n\n" + context.getString(StringIds.signature));
		return options;
	}

	@Override
	public List<File> getFiles() {
		return generatedFiles;
	}

	@Override
	public boolean isMultipart() {
		return true;
	}

	@Override
	public boolean isStreamable() {
		return true;
	}

	@Override
	public boolean isAsync() {
		return true;
	}

	@Override
	public boolean isSharingDisabled() {
		return false;
	}

	@Override
	public String[] getRequiredPermissions() {
		return new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
	}

	@Override
	public boolean setProgressListener(ShareListener listener) {
		this.progressCallback = listener;
		return true;
	}

	@Override
	public void setPreferences(PreferencesHelper prefs) {
		this.preferences = prefs;
	}

	@Override
	public boolean isSupported() {
		return true;
	}

	@Override
	public float getProgressWeight() {
		return 2;
	}

	/**
	 * Writes the chunk to file as UTF-8, creating the parent folders first. The KITKAT check
	 * exists because StandardCharsets is available only from API 19. It returns a new File for
	 * basePath/fileName; callers pass that same path as file.
	 */
	@NotNull
	protected File renderToFile(Context context, File basePath, String fileName, File file,
	                            String targetName, Chunk chunk,
	                            final ProgressListener listener) throws Exception {
		// Reports 0 and 1 through the listener, around the whole template render.
		if (progressCallback != null) listener.onProgress(0);
		try {
			basePath.mkdirs();
			file.createNewFile();
			Writer out;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
			} else {
				out = new OutputStreamWriter(new FileOutputStream(file), Charset.forName("UTF-8"));
			}
			chunk.render(out);
			out.close();
			if (progressCallback != null) listener.onProgress(1);
			return new File(basePath, fileName);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Returns null if cancelled while rows are being built, otherwise the rendered page. Row
	 * building reports progress up to baseWeight * 0.9, then exactly baseWeight, and rendering
	 * fills the remaining 1 - baseWeight.
	 */
	protected File buildHtmlFile(Conversation conversation, List<Message> messages,
	                             Context context, final PreferencesHelper prefs,
	                             File basePath, String fileName, File attachmentsPath,
	                             final ProgressListener progressListener) throws Exception {
		final float baseWeight = getGenerateWeight();
		final int size = messages.size();
		File destFile = new File(basePath, fileName);

		AndroidTemplates loader = new AndroidTemplates(context, "html");
		Theme theme = new Theme(loader);

		// Maps each non-null contact's lookupKey to its position, so each message row can point at
		// an avatar in resImages.
		Map<String, Integer> resImageIndex = new HashMap<>();
		if (prefs.showIcons) {
			int index = 0;
			for (Contact2 contact : conversation.contacts) {
				if (contact == null) continue;
				resImageIndex.put(contact.lookupKey, index++);
			}
		}

		SimpleDateFormat
				separatorTimeFormat = new SimpleDateFormat(prefs.dateFormat),
				timeFormat =
				new SimpleDateFormat((prefs.use24Format ? "HH:mm" : "h:mm a"));

		// With a date on every message, the time text includes the date and no header rows are
		// added (see the check below).
		if (prefs.showDatesWithMessages)
			timeFormat = new SimpleDateFormat(prefs.dateFormat + " " + (prefs.use24Format ?
					"HH:mm" :
					"h:mm a"));

		List<Object> chunkData = new ArrayList<>();
		String currentDate = "";
		int j = 0;
		for (Message sms : messages) {
			if (cancelled) return null;
			String date = separatorTimeFormat.format(sms.date);
			// Adds a header row whenever the formatted day changes, so consecutive messages from
			// the same day share one header.
			if (!prefs.showDatesWithMessages && !date.equals(currentDate)) {
				Map<String, Object> data = new HashMap<>();
				data.put("header", date);
				data.put("type", "header");
				chunkData.add(data);
				currentDate = date;
			}

			Map<String, Object> data = new HashMap<>();
			data.put("type", sms.isOut ? "sent" : "res");
			data.put("title", sms.getTitle());
			// get yields null for recipients not in the index, for example when showIcons is off.
			if (sms.recipient != null) data.put("resImageIndex", resImageIndex.get(sms.recipient.lookupKey));
			data.put("showIcons", prefs.showIcons);
			String text = MiscUtils.linkify(sms.text);
			data.put("message", text);
			if (!TextUtils.isEmpty(sms.subject))
				data.put("subject", MiscUtils.linkify(sms.subject));
			// A non-zero delivery report is shown in green, with text only for codes 2 and 3. A
			// zero report is red, with text only for FAILED or QUEUED messages.
			if (sms.deliveryReport != 0) {
				data.put("statusColor", BitmapUtils.toHexColor(ContextCompat.getColor(context, ColorIds.green)));
				switch (sms.deliveryReport) {
				case 1:
					break;
				case 2:
					data.put("status", context.getString(StringIds.delivered));
					break;
				case 3:
					data.put("status", context.getString(StringIds.read));
					break;
				case 4:
					break;
				default:
					break;
				}
			} else {
				data.put("statusColor", BitmapUtils.toHexColor(ContextCompat.getColor(context, ColorIds.red)));
				if (sms.messageType == Message.MessageType.FAILED) data.put("status", context.getString(
						StringIds.failed));
				if (sms.messageType == Message.MessageType.QUEUED) data.put("status", context.getString(
						StringIds.queued));
			}

			data.put("time", timeFormat.format(sms.date));
			if (sms.attachments != null && !sms.attachments.isEmpty()) {
				List<Map<String, Object>> attachmentsData = new ArrayList<>();
				for (Attachment attachment : sms.attachments) {
					int backColor = sms.isOut ? prefs.sentBackColor : prefs.resBackColor;
					final File imageFile;
					// The folder is created and recorded on the first saved attachment, so an
					// export without attachments leaves no folder.
					if (saveAttachments && attachmentsPath != null) {
						if (!generatedFiles.contains(attachmentsPath)) {
							attachmentsPath.mkdirs();
							generatedFiles.add(attachmentsPath);
						}
						imageFile = attachment.saveFile(attachmentsPath);
					} else {
						imageFile = null;
					}
					String link = null;
					if (imageFile != null) {
						// A relative link works because the folder and the page are both created
						// in the same target directory.
						link = attachmentsPath.getName() + "/" + imageFile.getName();
						generatedFiles.add(imageFile);
						if (!generatedFiles.contains(attachmentsPath)) generatedFiles.add(attachmentsPath);
					}
					String html = attachment.getHTMLPreview(prefs.htmlWidth, prefs.maxImageHeight
					, backColor, prefs.shouldShrinkHTMLPhotos, link);

					// Attachments whose preview HTML is empty get no entry.
					if (!TextUtils.isEmpty(html)) {
						Map<String, Object> map = new HashMap<>();
						map.put("html", html);
						attachmentsData.add(map);
					}

				}
				data.put("attachments", attachmentsData);
				// Progress advances only for messages with attachments, and j counts only those.
				// With size 100 and baseWeight 0.8, the 50th such message reports 49/100 * 0.8 *
				// 0.9 ≈ 0.353.
				if (progressCallback != null) progressListener.onProgress((float) j / size * baseWeight * 0.9f);
				j++;
			}
			// Messages with no text and no attachments get no row, although a date header may
			// already have been added for them.
			if (TextUtils.isEmpty(sms.text) && (sms.attachments == null || sms.attachments.size() <= 0))
				continue;
			chunkData.add(data);
		}
		final String targetName = conversation.getContactNames(true);
		Chunk chunk = theme.makeChunk("html_template#page");
		// The counts cover every message passed in, including those that produced no row.
		if (prefs.showMessagesCount) {
			int total = messages.size();
			int sent = 0, received = 0;
			for (Message message : messages) {
				if (message.isOut)
					sent++;
				else
					received++;
			}
			chunk.set("messagesCounter", context.getString(StringIds.messages_counter, total, sent,
					received));
		}
		chunk.set("data", chunkData);
		chunk.set("sent_on_left", prefs.sentOnLeft);
		if (!TextUtils.isEmpty(prefs.fontPath)) {
			// Embeds the font as a base64 data URI, with the font type taken from the file's
			// extension.
			chunk.set("font", "data:font/" + FileUtils.getExtensionFromName(prefs.fontPath) + ";base64," + MiscUtils.readAssetAsBase64(context, prefs.fontPath));
		}

		String title = context.getString(StringIds.header, prefs.myDisplayName(), targetName);

		chunk.set("margin", 80);
		chunk.set("pageTitle", title);
		chunk.set("appLink", context.getString(StringIds.app_link));
		chunk.set("pageFooter", context.getString(StringIds.signature));
		chunk.set("pageHeader", title);
		// textSize is a percentage: 100 gives 14 for body text and 12 for times, while 150 gives
		// 21 and 18.
		chunk.set("fontSize", Math.round(14f * prefs.textSize / 100f));
		chunk.set("timeFontSize", Math.round(12f * prefs.textSize / 100f));
		chunk.set("sent_back", BitmapUtils.toHexColor(prefs.sentBackColor));
		chunk.set("sent_text", BitmapUtils.toHexColor(prefs.sentContentColor));
		chunk.set("sent_title", BitmapUtils.toHexColor(prefs.sentTitleColor));
		chunk.set("res_back", BitmapUtils.toHexColor(prefs.resBackColor));
		chunk.set("res_text", BitmapUtils.toHexColor(prefs.resContentColor));
		chunk.set("res_title", BitmapUtils.toHexColor(prefs.resTitleColor));
		chunk.set("back", BitmapUtils.toHexColor(prefs.backgroundColor));
		chunk.set("headerColor", BitmapUtils.toHexColor(prefs.headerColor));
		Bitmap bmp;
		// Without an image, a solid bitmap of the background colour is used. Otherwise the image
		// size is scaled by htmlWidth over the smaller screen side: htmlWidth 720 on a 1080x1920
		// screen gives a ratio of about 0.667, so a 1080-wide image becomes 720.
		if (prefs.backgroundImage == null) bmp = BitmapUtils.solidBitmap(prefs.backgroundColor);
		else {
			bmp = prefs.backgroundImage;
			float bitmapWidth = bmp.getWidth();
			float bitmapHeight = bmp.getHeight();
			DisplayMetrics displaymetrics = Resources.getSystem().getDisplayMetrics();
			int minDim = Math.min(displaymetrics.heightPixels, displaymetrics.widthPixels);
			float ratio = (float) prefs.htmlWidth / (float) minDim;
			int w = Math.round(bitmapWidth * ratio);
			int h = Math.round(bitmapHeight * ratio);
			chunk.set("back_w", w);
			chunk.set("back_h", h);
		}
		chunk.set("back_img", ("data:image/png;base64," + BitmapUtils.toBase64(bmp)));
		chunk.set("showHeader", true);
		chunk.set("showFooter", true);
		chunk.set("pageMargin", 0);
		int avatarSize = 0;
		if (prefs.showIcons) {
			// iconsSize is a percentage of 35: at 100 the size is 35 and the radius is ceil(17.5)
			// = 18.
			avatarSize = (int) (prefs.iconsSize / 100f * 35f);
			chunk.put("avatarSize", avatarSize);
			chunk.put("avatarRadius", Math.ceil((double) avatarSize / 2));
			List<Map<String, String>> resImages = new ArrayList<>();
			int i = 0;
			// Positions here follow the same contact order as resImageIndex above, which is how
			// the rows find their avatar.
			for (Contact2 contact : conversation.contacts) {
				Map<String, String> map = new HashMap<>();
				map.put("resImageIndex", "" + (i++));
				map.put("resImage", getContactImage(context, contact, avatarSize));
				resImages.add(map);
			}
			chunk.set("resImages", resImages);
			if (prefs.myPhoto != null) {
				Bitmap bitmap = BitmapUtils.scaleBitmap(prefs.myPhoto, avatarSize, avatarSize, false);
				chunk.set("myImage", "data:image/png;base64," + BitmapUtils.toBase64(bitmap));
				bitmap.recycle();
			} else {
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
						DrawableIds.contact);
				bitmap = BitmapUtils.scaleBitmap(bitmap, avatarSize, avatarSize, true);
				chunk.set("myImage", "data:image/png;base64," + BitmapUtils.toBase64(bitmap));
				bitmap.recycle();
			}
		}
		// The page width minus the 80 margin, the avatar and 30 more. For example, htmlWidth 720
		// with a 35 avatar gives 575.
		chunk.set("dataWidth", prefs.htmlWidth - 80 - avatarSize - 30);
		chunk.set("contentWidth", prefs.htmlWidth);

		// Hook that lets subclasses add or override template values before rendering.
		customizeChunk(chunk);

		// Rendering then maps its 0..1 onto baseWeight..1, so with 0.8 a finished render reports
		// 1.0.
		if (progressCallback != null) progressListener.onProgress(baseWeight);
		return renderToFile(context, basePath, fileName, destFile, targetName, chunk,
		                    new ProgressListener() {
			                    @Override
			                    public void onProgress(float fraction) {
				                    progressListener.onProgress(baseWeight + (1 - baseWeight) * fraction);
			                    }
		                    });
	}

	protected void customizeChunk(Chunk chunk) {
	}

	/**
	 * Subclasses override this to change the extension used in generated file names.
	 */
	protected String getFileExtension() {
		return "html";
	}

	/**
	 * Share of a file's progress spent building rows before rendering starts.
	 */
	protected float getGenerateWeight() {
		return 0.8f;
	}

	/**
	 * Uses the bundled contact drawable when the contact or its photo is missing. The bitmap is
	 * scaled to avatarSize, encoded as a PNG data URI, and then recycled.
	 */
	private String getContactImage(Context context, Contact2 contact, int avatarSize) {
		Bitmap bmp;
		if (contact != null && contact.photo != null) {
			bmp = contact.photo;
		} else {
			bmp = BitmapFactory.decodeResource(context.getResources(), DrawableIds.contact);
		}
		bmp = BitmapUtils.scaleBitmap(bmp, avatarSize, avatarSize, contact == null || contact.photo == null);
		String result = "data:image/png;base64," + BitmapUtils.toBase64(bmp);
		bmp.recycle();
		return result;
	}

	/**
	 * Files are deleted before the folder, because File.delete removes a directory only when it is
	 * empty.
	 */
	private void deleteFiles(File attachments) {
		for (File file : generatedFiles) {
			if (file.exists()) file.delete();
		}
		if (attachments != null && attachments.exists()) attachments.delete();
		generatedFiles.clear();
	}

}
