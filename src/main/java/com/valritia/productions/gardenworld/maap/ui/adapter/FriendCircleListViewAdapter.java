/*
 * Binds a friend-circle feed to a list: row 0 is a header with a fixed background and the local
 * user's round head image, and every later row shows one FriendCircleEntity from listViewData at
 * index position minus one. getView fills each row and hands its buttons a
 * ListViewButtonOnClickListener, which edits the entity in place for deletes, likes and comments,
 * refreshes the row or the list, and then posts the change to the server through
 * requestDelCircleinfo or getHttpResponse. Voice posts play through one MediaPlayer guarded by the
 * static audioPlayingLock; startAudio takes the lock and starts the player and the AnimationThread
 * that cycles the speaker icon, and stopAudio undoes all three. Delete outcomes go back to the
 * owning screen as Messages on the Handler given to the constructor.
 */
package com.valritia.productions.gardenworld.maap.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.CommonEnumConstants.DateFormatEnum;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.MessageDialog;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.entity.FriendCircleEntity;
import com.valritia.productions.gardenworld.maap.image.ImageTool;
import com.valritia.productions.gardenworld.maap.ui.activity.FriendCircleActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.PersonalInfoActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.PlayRecordVideoActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.ShowImageViewOne;
import com.valritia.productions.gardenworld.maap.ui.view.UnSlideGridView;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.DateFormatUtil;
import com.valritia.productions.gardenworld.maap.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions.Builder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 朋友圈列表视图adapter
 */
public class FriendCircleListViewAdapter extends BaseAdapter {
	/**
	 * Handler of the owning screen; requestDelCircleinfo posts each delete outcome to it with obj
	 * set to delete.
	 */
	private Handler mHandler;
	private int layoutResId;
	private FriendCircleActivity activity;
	/**
	 * Backing list without the header row: list index i is shown at adapter position i + 1. It
	 * starts empty, and setListViewData swaps in a caller's list by reference.
	 */
	private List<FriendCircleEntity> listViewData;
	private Context context;
	/**
	 * Read once in the constructor: sessionId is sent as s_id with every request, userNickname is
	 * the name added to like and comment lists, and localHead is the path appended to DOWNLOAD_IMG
	 * for the header image.
	 */
	private String sessionId, userNickname, localHead;
	
	/**
	 * Screen size from the activity; width drives every image size below, e.g. on a
	 * 1080-pixel-wide screen a single image starts at 540 by 540 and grid cells are 360 by 270.
	 */
	private int width, height;
	protected ImageLoader imageLoader;
	/** 内容DisplayImageOption */
	private DisplayImageOptions contentOptions;
	/** 条目中的头像DisplayImageOption */
	private DisplayImageOptions headOptions;
	/**
	 * Data index of the post whose voice was last started, -1 before any; the layAudio branch
	 * compares it with the tapped index to tell a stop from a switch.
	 */
	private int oldPosition = -1;
	/**
	 * Static, so it is shared by every adapter instance: true means no voice is playing.
	 * startAudio clears it and stopAudio sets it back.
	 */
	private static boolean audioPlayingLock = true;

	/**
	 * The player in use; stopAudio releases it and sets it to null, and startAudio replaces it, so
	 * an active player is stopped first, as the layAudio branch does.
	 */
	private MediaPlayer mediaPlayer;

	/**
	 * Session, nickname, head path, screen size and the ImageLoader are read once here, so later
	 * changes to those values on the application or activity are not seen by this adapter.
	 */
	public FriendCircleListViewAdapter(Context context, int layoutResId, FriendCircleActivity activity, BaseApplication baseApplication, Handler mHandler) {
		this.mHandler = mHandler;
		this.context = context;
		this.layoutResId = layoutResId;
		this.listViewData = new ArrayList<FriendCircleEntity>();
		this.activity = activity;
		this.sessionId = BaseApplication.getSessionId();
		this.userNickname = baseApplication.getUserNickName();
		// 本地用户头像url
		localHead = baseApplication.getUserHeadImg();
		width = activity.getmScreenWidth();
		height = activity.getmScreenHeight();
		imageLoader = activity.getImageLoader();
		// 配置imageLoader
		contentOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defaultimg)
				.cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
		// Head images show the default head drawable while loading and, unlike content images,
		// keep the loader's default scale type; both option sets cache in memory and on disk and
		// honour EXIF orientation.
		headOptions = new Builder().showImageOnLoading(R.drawable.head).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		// Positions are shifted by one for the header row, e.g. position 3 returns listViewData
		// index 2; position 0 has no entity.
		return listViewData.get(position - 1);
	}

	@Override
	public int getCount() {
		// One extra slot for the header row, so 5 entities give 6 rows; a null or empty list
		// yields 0, so the header is not shown until data exists.
		if (listViewData != null && listViewData.size() != 0) {
			return listViewData.size() + 1;
		}
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewItemHolder viewItemHolder;
		if (convertView == null) {
			// Rows are inflated once and then reused, so each visibility and listener below is set
			// in both branches to keep a recycled row from showing another item's state.
			convertView = LayoutInflater.from(context).inflate(layoutResId, null);
			viewItemHolder = new ViewItemHolder();
			viewItemHolder.imgDelete = (ImageView) convertView.findViewById(R.id.imgDelete);
			viewItemHolder.gvMuchimg = (UnSlideGridView) convertView.findViewById(R.id.gvMuchimg);
			viewItemHolder.imgSingle = (ImageView) convertView.findViewById(R.id.imgSingle);
			viewItemHolder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
			viewItemHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewItemHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			viewItemHolder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			viewItemHolder.ivAgree = (ImageView) convertView.findViewById(R.id.ivAgree);
			viewItemHolder.ivComment = (ImageView) convertView.findViewById(R.id.ivComment);
			viewItemHolder.ivAgreeShow = (ImageView) convertView.findViewById(R.id.ivAgreeShow);
			viewItemHolder.tvAgreeShow = (TextView) convertView.findViewById(R.id.tvAgreeShow);
			viewItemHolder.tvComments = (TextView) convertView.findViewById(R.id.tvComments);
			viewItemHolder.layLine = (LinearLayout) convertView.findViewById(R.id.layLine);
			viewItemHolder.layAudio = (LinearLayout) convertView.findViewById(R.id.layAudio);
			viewItemHolder.ivShare = (ImageView) convertView.findViewById(R.id.ivShare);
			viewItemHolder.rlShare = (RelativeLayout) convertView.findViewById(R.id.rlShare);
			viewItemHolder.fraVideo = (FrameLayout) convertView.findViewById(R.id.fraVideo);
			viewItemHolder.ivVideoBg = (ImageView) convertView.findViewById(R.id.ivVideoBg);
			viewItemHolder.flFirst = (FrameLayout) convertView.findViewById(R.id.flFirst);
			viewItemHolder.layOther = (LinearLayout) convertView.findViewById(R.id.layOther);
			viewItemHolder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
			viewItemHolder.ivBackground = (ImageView) convertView.findViewById(R.id.ivBackground);
			convertView.setTag(viewItemHolder);
		} else {
			viewItemHolder = (ViewItemHolder) convertView.getTag();
		}
		// Header row: the entity layout is hidden and only the background and the local user's
		// head are bound.
		if (position == 0) {
			viewItemHolder.flFirst.setVisibility(View.VISIBLE);
			viewItemHolder.layOther.setVisibility(View.GONE);

			// getView always asks for background 1; a result of -1 would leave the current
			// background unchanged.
			int appBgId = getAppbgId("1");
			if (appBgId != -1) {
				viewItemHolder.ivBackground.setBackgroundResource(appBgId);
			}
			viewItemHolder.ivHead.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, PersonalInfoActivity.class);
					activity.startActivity(intent);
				}
			});
			// The listener writes a circle-cropped bitmap into the holder itself, so the round
			// default head shows while loading and after a failure or cancel.
			final ViewItemHolder holder1 = viewItemHolder;
			// The header head URL is DOWNLOAD_IMG followed by the local user's head path.
			imageLoader.displayImage(new StringBuilder(PssUrlConstants.DOWNLOAD_IMG).append(localHead).toString(), viewItemHolder.ivHead,
					headOptions, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							holder1.ivHead.setImageBitmap(ImageTool.transformCircle(activity.getBpDefaultHead()));
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							holder1.ivHead.setImageBitmap(ImageTool.transformCircle(activity.getBpDefaultHead()));
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

							holder1.ivHead.setImageBitmap(ImageTool.transformCircle(loadedImage));

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							holder1.ivHead.setImageBitmap(ImageTool.transformCircle(activity.getBpDefaultHead()));
						}
					});
		} else {
			// Shift past the header: position 1 shows listViewData index 0, and each
			// ListViewButtonOnClickListener below receives this shifted index.
			final FriendCircleEntity friendCircleEntity = listViewData.get(position - 1);
			viewItemHolder.flFirst.setVisibility(View.GONE);
			viewItemHolder.layOther.setVisibility(View.VISIBLE);
			// Only the author's own posts get the delete button.
			if (friendCircleEntity.isMyself()) {
				viewItemHolder.imgDelete.setVisibility(View.VISIBLE);
				viewItemHolder.imgDelete.setOnClickListener(new ListViewButtonOnClickListener(position - 1, convertView));
			} else {
				viewItemHolder.imgDelete.setVisibility(View.GONE);
			}

			/**
			 * 是否需要分享按钮
			 */
			boolean isShare = true;

			// 文字内容
			if (StringUtils.isEmpty(friendCircleEntity.getContent()) && (friendCircleEntity.getImageUrls() == null || friendCircleEntity.getImageUrls().size() == 0)) {
				// Sharing is turned off for a post with neither text nor images; a video further
				// down turns it off as well.
				isShare = false;
			}
			// Only the presence of audio is checked here; a tap plays the first entry of the audio
			// list.
			if (friendCircleEntity.getAudios() != null && friendCircleEntity.getAudios().size() > 0) {
				// 显示语音
				viewItemHolder.layAudio.setVisibility(View.VISIBLE);
			} else {
				viewItemHolder.layAudio.setVisibility(View.GONE);
			}

			// Reset to the round default head first, so a recycled row never shows the previous
			// author while the new head loads or when this post has no head URL.
			viewItemHolder.imgHead.setImageBitmap(ImageTool.transformCircle(activity.getBpDefaultHead()));
			// Any exception in head or image binding is caught at the end of this block, so name,
			// date, text, likes and comments are still bound.
			try {
				// 头像
				if (!StringUtils.isEmpty(friendCircleEntity.getHeadUrl())) {
					final ViewItemHolder holder1 = viewItemHolder;
					imageLoader.displayImage(new StringBuilder(PssUrlConstants.DOWNLOAD_IMG).append(friendCircleEntity.getHeadUrl()).toString(),
							viewItemHolder.imgHead, headOptions, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri, View view) {
									holder1.imgHead.setImageBitmap(ImageTool.transformCircle(activity.getBpDefaultHead()));
								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									holder1.imgHead.setImageBitmap(ImageTool.transformCircle(activity.getBpDefaultHead()));
								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									try {
										// Decoding or cropping errors are swallowed, leaving the
										// default head in place.
										holder1.imgHead.setImageBitmap(ImageTool.transformCircle(loadedImage));
									} catch (NullPointerException e) {
										e.getMessage();
									} catch (OutOfMemoryError e) {
										e.getMessage();
									}

								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {

								}

							});
				}

				// Both image views start hidden; with a null image list or zero images they stay
				// hidden.
				viewItemHolder.imgSingle.setVisibility(View.GONE);
				viewItemHolder.gvMuchimg.setVisibility(View.GONE);
				// 图片内容
				if (friendCircleEntity.getImageUrls() != null) {
					if (friendCircleEntity.getImageUrls().size() == 1) {
						viewItemHolder.imgSingle.setVisibility(View.VISIBLE);
						viewItemHolder.gvMuchimg.setVisibility(View.GONE);
						// A single image is first laid out as a square half the screen wide;
						// onLoadingComplete then resizes it to the bitmap's orientation.
						final LayoutParams paramsImgSingle = new LayoutParams(width / 2, width / 2);
						paramsImgSingle.leftMargin = 5;
						paramsImgSingle.rightMargin = 5;
						paramsImgSingle.topMargin = 5;
						paramsImgSingle.bottomMargin = 5;
						viewItemHolder.imgSingle.setLayoutParams(paramsImgSingle);
						final ViewItemHolder holder1 = viewItemHolder;
						// Content image URLs are used as they are, without the DOWNLOAD_IMG prefix
						// that head images get.
						imageLoader.displayImage(friendCircleEntity.getImageUrls().get(0), viewItemHolder.imgSingle, contentOptions,
								new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri, View view) {
									}

									@Override
									public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									}

									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										// Portrait bitmaps get half width by four fifths of width,
										// landscape ones full width by half width, squares keep
										// the initial box. With width 1080: portrait 540 by 864,
										// landscape 1080 by 540.
										int bitWidth = loadedImage.getWidth();
										int bitHeight = loadedImage.getHeight();
										if (bitWidth < bitHeight) {
											LayoutParams paramsImgSingle = new LayoutParams(width / 2, width / 5 * 4);

											holder1.imgSingle.setLayoutParams(paramsImgSingle);
											holder1.imgSingle.setImageBitmap(loadedImage);
										} else if (bitWidth > bitHeight) {
											final LayoutParams paramsImgSingle = new LayoutParams(width, width / 2);
											paramsImgSingle.rightMargin = 5;
											holder1.imgSingle.setLayoutParams(paramsImgSingle);
											holder1.imgSingle.setImageBitmap(loadedImage);
										} else {
											holder1.imgSingle.setImageBitmap(loadedImage);
										}
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {

									}
								});
					}
					// Two or more images go into a nested grid whose adapter reads the entity's
					// URL list directly, so its cell count follows that list.
					if (friendCircleEntity.getImageUrls().size() >= 2) {
						viewItemHolder.imgSingle.setVisibility(View.GONE);
						viewItemHolder.gvMuchimg.setVisibility(View.VISIBLE);
						viewItemHolder.gvMuchimg.setAdapter(new BaseAdapter() {

							@Override
							public long getItemId(int position) {
								return 0;
							}

							@Override
							public Object getItem(int position) {
								return null;
							}

							@Override
							public int getCount() {
								return friendCircleEntity.getImageUrls().size();
							}

							@Override
							public View getView(final int position, View convertView, ViewGroup parent) {
								Holder holder = null;
								if (convertView == null) {
									// Cells are sized to a third of the screen width by a quarter,
									// and the click handler is attached only when a cell is
									// inflated.
									convertView = LayoutInflater.from(activity).inflate(R.layout.friendcircle_cotent_much_img, parent, false);
									holder = new Holder();
									holder.imgContentItem = (ImageView) convertView.findViewById(R.id.imageView1);
									LayoutParams paramsItemImg = new LayoutParams(width / 3, width / 4);
									holder.imgContentItem.setLayoutParams(paramsItemImg);
									holder.imgContentItem.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent intent01 = new Intent(context, ShowImageViewOne.class);
											// Opens the viewer at the tapped cell with the post's
											// full URL list under the key lsUrl.
											intent01.putExtra("index", position);
											Bundle bundle = new Bundle();
											ArrayList<String> lsUrl = new ArrayList<String>();
											try {
												if (friendCircleEntity.isNewInfoAndNotSave()) {
													for (int i = 0; i < friendCircleEntity.getImageUrls().size(); i++) {
														lsUrl.add(friendCircleEntity.getImageUrls().get(i));
													}
													bundle.putStringArrayList("lsUrl", lsUrl);
												} else {
													// 将集合放入bundle中
													for (int i = 0; i < friendCircleEntity.getImageUrls().size(); i++) {
														lsUrl.add(friendCircleEntity.getImageUrls().get(i));
													}
													bundle.putStringArrayList("lsUrl", lsUrl);
												}
												intent01.putExtras(bundle);

												context.startActivity(intent01);
											} catch (IndexOutOfBoundsException e) {
												CommonTools.showShortToast(context, "图片加载错误001，请刷新");
											} catch (NullPointerException e) {
												CommonTools.showShortToast(context, "图片加载错误002，请刷新");
											}

										}
									});
									convertView.setTag(holder);
								} else {
									holder = (Holder) convertView.getTag();
								}

								try {
									final Holder holder2 = holder;
									// The cell position indexes the entity's URL list; exceptions
									// thrown while starting the load are ignored.
									imageLoader.displayImage(friendCircleEntity.getImageUrls().get(position), holder.imgContentItem, contentOptions,
											new ImageLoadingListener() {

												@Override
												public void onLoadingStarted(String imageUri, View view) {
												}

												@Override
												public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
												}

												@Override
												public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
													holder2.imgContentItem.setImageBitmap(loadedImage);
												}

												@Override
												public void onLoadingCancelled(String imageUri, View view) {
												}
											});
								} catch (Exception e) {
								}
								return convertView;
							}

							// 利用ViewHolder重写优化列表
							class Holder {
								private ImageView imgContentItem;
							}
						});
					}
				}

			} catch (Exception e) {

			}
			// 姓名
			viewItemHolder.tvName.setText(friendCircleEntity.getName());
			// 时间
			viewItemHolder.tvDate.setText(DateFormatUtil.formatDate(friendCircleEntity.getDate(), DateFormatEnum.CHINA_TIME));
			// 内容
			viewItemHolder.tvContent.setText(friendCircleEntity.getContent());

			// 是否点赞
			if (friendCircleEntity.isAgree()) {
				// A post already liked shows the praised icon and has no click handler, so it
				// cannot be liked again from this row.
				viewItemHolder.ivAgree.setImageResource(R.drawable.fc_praise);
				viewItemHolder.ivAgree.setOnClickListener(null);
			} else {
				viewItemHolder.ivAgree.setOnClickListener(new ListViewButtonOnClickListener(position - 1, convertView));
				viewItemHolder.ivAgree.setImageResource(R.drawable.fc_unpraise);
			}
			viewItemHolder.ivAgree.setFocusable(false);

			if (friendCircleEntity.getAgreeShow() != null && friendCircleEntity.getAgreeShow().size() > 0) {
				viewItemHolder.ivAgreeShow.setVisibility(View.VISIBLE);
				viewItemHolder.tvAgreeShow.setVisibility(View.VISIBLE);
				// The name list's toString form is reshaped for display: [Ann, Bo] becomes Ann、
				// Bo, with the space after each comma kept.
				String strAgr = friendCircleEntity.getAgreeShow().toString();
				strAgr = strAgr.replace("[", "");
				strAgr = strAgr.replace("]", "");
				strAgr = strAgr.replaceAll(",", "、");
				viewItemHolder.tvAgreeShow.setText(strAgr);
			} else {
				viewItemHolder.ivAgreeShow.setVisibility(View.GONE);
				viewItemHolder.tvAgreeShow.setVisibility(View.GONE);
			}
			// 是否评论
			if (friendCircleEntity.getComments() != null && friendCircleEntity.getComments().size() > 0) {
				viewItemHolder.tvComments.setVisibility(View.VISIBLE);
				// The divider between likes and comments is shown only when both exist.
				if (friendCircleEntity.getAgreeShow() != null && friendCircleEntity.getAgreeShow().size() > 0) {
					viewItemHolder.layLine.setVisibility(View.VISIBLE);
				}
				// Each comment has the form name, colon, tab, text (see the btnSendComment
				// branch); the span colors from the comment's start up to the last colon in the
				// text built so far.
				String strComtent = "";
				SpannableStringBuilder ss = new SpannableStringBuilder(strComtent);
				try {
					for (String comment : friendCircleEntity.getComments()) {
						strComtent += comment + "\n";
						ss.append(comment + "\n");
						// Worked through: for Ann:\thi, strComtent becomes Ann:\thi\n of length 8,
						// so start is 8-7-1=0 and end is 3, coloring Ann; a following Bo:\tok
						// gives length 15, start 8 and end 10, coloring Bo.
						ss.setSpan(new ForegroundColorSpan(0xff104e8b), strComtent.length() - comment.length() - 1, strComtent.lastIndexOf(":"),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					viewItemHolder.tvComments.setText(ss);
				} catch (Exception e) {
					// A bad span range is logged and tvComments keeps whatever text it had.
					Log.e("FriendCircleListViewAdapter", e.getMessage());
				}
			} else {
				viewItemHolder.layLine.setVisibility(View.GONE);
				viewItemHolder.tvComments.setVisibility(View.GONE);
			}

			// Comment, single image, audio and video taps all go through
			// ListViewButtonOnClickListener, which dispatches on the clicked view's id.
			viewItemHolder.ivComment.setOnClickListener(new ListViewButtonOnClickListener(position - 1, convertView));
			viewItemHolder.ivComment.setFocusable(false);

			viewItemHolder.imgSingle.setOnClickListener(new ListViewButtonOnClickListener(position - 1, convertView));

			viewItemHolder.layAudio.setOnClickListener(new ListViewButtonOnClickListener(position - 1, convertView));

			if (!StringUtils.isEmpty(friendCircleEntity.getVideoUrl())) {
				isShare = false;
				viewItemHolder.fraVideo.setVisibility(View.VISIBLE);
				// An index-video value of 0 is treated like an empty one and no thumbnail is
				// loaded.
				if (!StringUtils.isEmpty(friendCircleEntity.getIndexVideo()) && !friendCircleEntity.getIndexVideo().equals("0")) {
					imageLoader.displayImage(friendCircleEntity.getIndexVideo(), viewItemHolder.ivVideoBg, contentOptions);
				}
				viewItemHolder.fraVideo.setOnClickListener(new ListViewButtonOnClickListener(position - 1, convertView));
			} else {
				viewItemHolder.fraVideo.setVisibility(View.GONE);
			}

			// The share handler is attached only when sharing applies; otherwise it is cleared so
			// a recycled row does not keep it.
			if (isShare) {
				viewItemHolder.rlShare.setOnClickListener(new ListViewButtonOnClickListener(position - 1, convertView));
			} else {
				viewItemHolder.rlShare.setOnClickListener(null);
			}
		}

		return convertView;
	}

	/**
	 * Click handler for one row, built with a data index already shifted past the header and the
	 * row view; one class serves every button by switching on the view id.
	 */
	class ListViewButtonOnClickListener implements View.OnClickListener {
		private int position;
		private View currentView;
		private LinearLayout layLine;
		/** 当前朋友圈实体类 */
		private FriendCircleEntity friendCircleEntity;

		public ListViewButtonOnClickListener(int position, View currentView) {
			this.position = position;
			this.currentView = currentView;
			// The entity is looked up when the listener is built, at bind time, and the branches
			// below edit that same object in place.
			this.friendCircleEntity = listViewData.get(position);
			// Kept to show or hide this row's likes/comments divider after a like or comment.
			this.layLine = (LinearLayout) currentView.findViewById(R.id.layLine);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgDelete://删除
				if(!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())){
					CommonTools.showShortToast(BaseApplication.getInstance(), "未打开网络链接");;
					break;
				}
				// Deletion happens only after the confirm dialog: the item is removed from the
				// list and redrawn first, then the server is asked to delete it by exchange id,
				// with the outcome sent to mHandler.
				MessageDialog.confirmDialog(activity, "删除确认", "确认删除这条说说吗？", new OnClickListener() {

					@Override
					public void onClick(View view) {
						if (position >= 0) {
							deleteItem(position);
							requestDelCircleinfo(friendCircleEntity.getExchangeId());
						}

						if (MessageDialog.dialogDel.isShowing()) {
							MessageDialog.dialogDel.dismiss();
						}
					}
				});
				break;
			// Reached from the send button that the ivComment branch wires to a listener for the
			// same position, so friendCircleEntity is the post being answered.
			case R.id.btnSendComment://评论
				if(!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())){
					CommonTools.showShortToast(BaseApplication.getInstance(), "未打开网络链接");;
					break;
				}
				List<String> commentsList = friendCircleEntity.getComments();
				String commentString = ((EditText) activity.findViewById(R.id.etComment)).getEditableText().toString();
				// Blank or whitespace-only input is rejected with a toast and nothing is sent.
				if (StringUtils.isEmpty(commentString.trim())) {
					CommonTools.showShortToast(context, "请输入内容");
					break;
				}
				// A null or empty comment list is replaced by a new list before adding.
				if (commentsList == null || commentsList.size() <= 0) {
					commentsList = new ArrayList<String>();
				}
				// Stored as nickname, colon, tab, text; that colon is what getView's span uses to
				// color the name, and String.valueOf turns a null nickname into the text null.
				commentsList.add((new StringBuilder(String.valueOf(userNickname)).append(":\t").append(commentString).toString()));
				friendCircleEntity.setComments(commentsList);

				// The list is redrawn with the new comment before the server call, then the input
				// bar is hidden and the keyboard toggled off.
				notifyDataSetChanged();
				((EditText) activity.findViewById(R.id.etComment)).setText("");
				activity.findViewById(R.id.rl_input).setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);// 隐藏
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

				// 保存发表内容
				getHttpResponse(commentString, friendCircleEntity.getExchangeId());
				break;
			case R.id.ivComment:
				if(!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())){
					CommonTools.showShortToast(BaseApplication.getInstance(), "未打开网络链接");;
					break;
				}
				// 评论
				if (friendCircleEntity.isNewInfoAndNotSave()) {
					// Posts added locally and not yet saved cannot be commented on until a
					// pull-to-refresh reloads them.
					CommonTools.showShortToast(context, "请下拉刷新后在进行操作");
					break;
				}

				// 得到InputMethodManager的实例
				InputMethodManager imm1 = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// Opens the keyboard with the same toggle call used to close it, then shows the
				// input bar, hints @ plus the author's name and focuses the text field.
				imm1.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				String nikename = friendCircleEntity.getName();
				activity.findViewById(R.id.rl_input).setVisibility(View.VISIBLE);
				((EditText) activity.findViewById(R.id.etComment)).setHint("@" + nikename);
				activity.findViewById(R.id.etComment).setFocusable(true);
				activity.findViewById(R.id.etComment).setFocusableInTouchMode(true);
				activity.findViewById(R.id.etComment).requestFocus();
				activity.findViewById(R.id.etComment).findFocus();

				// Rewires the shared send button to this row's post each time a comment is
				// started, so the next send goes to the last post whose comment icon was tapped.
				activity.findViewById(R.id.btnSendComment).setOnClickListener(new ListViewButtonOnClickListener(position, currentView));

				// An empty like list hides the divider; a null list leaves it shown.
				if (friendCircleEntity.getAgreeShow() != null && friendCircleEntity.getAgreeShow().size() <= 0) {
					layLine.setVisibility(View.GONE);
				} else {
					layLine.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.ivAgree:
				if(!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())){
					CommonTools.showShortToast(BaseApplication.getInstance(), "未打开网络链接");;
					break;
				}
				// 点赞

				ImageView ivAgree = (ImageView) v;

				// Same guard as for comments: unsaved local posts cannot be liked.
				if (friendCircleEntity.isNewInfoAndNotSave()) {
					CommonTools.showShortToast(context, "请下拉刷新后再进行操作");
					break;
				}
				List<String> agreeShow = friendCircleEntity.getAgreeShow();
				if (agreeShow == null || agreeShow.size() <= 0) {
					agreeShow = new ArrayList<String>();
				}

				// Toggles the nickname in the like list; a first like also sets the agree flag.
				if (friendCircleEntity.isAgree()) {
					agreeShow.remove(userNickname);
					ivAgree.setImageResource(R.drawable.fc_unpraise);
				} else {
					friendCircleEntity.setAgree(true);
					agreeShow.add(userNickname);
					ivAgree.setImageResource(R.drawable.fc_praise);
				}
				friendCircleEntity.setAgreeShow(agreeShow);

				// The row's like views are updated directly instead of redrawing the whole list.
				TextView tvAgreeShow02 = (TextView) currentView.findViewById(R.id.tvAgreeShow);
				ImageView ivAgreeShow02 = (ImageView) currentView.findViewById(R.id.ivAgreeShow);
				try {
					ivAgreeShow02.setVisibility(View.VISIBLE);
					tvAgreeShow02.setVisibility(View.VISIBLE);
					if (friendCircleEntity.getComments() != null && friendCircleEntity.getComments().size() > 0) {
						layLine.setVisibility(View.VISIBLE);
					}
					String strAgr = friendCircleEntity.getAgreeShow().toString();
					strAgr = strAgr.replace("[", "");
					strAgr = strAgr.replace("]", "");
					strAgr = strAgr.replaceAll(",", "、");
					tvAgreeShow02.setText(strAgr);
					// 保存点赞
					getHttpResponse("点赞", friendCircleEntity.getExchangeId());
					// The like is sent to the same endpoint as comments with 点赞 as its content,
					// and the icon then loses its handler, matching getView, which gives liked
					// posts none.
					ivAgree.setOnClickListener(null);
				} catch (NullPointerException e) {
					CommonTools.showShortToast(context, "空数据异常，请联系厂家");
					layLine.setVisibility(View.GONE);
					if (friendCircleEntity.getAgreeShow() == null || friendCircleEntity.getAgreeShow().size() > 0) {
						ivAgreeShow02.setVisibility(View.GONE);
						tvAgreeShow02.setVisibility(View.GONE);
					}
				}

				break;
			case R.id.imgSingle: //单张图片
				Intent intent01 = new Intent(context, ShowImageViewOne.class);
				// The single image opens the viewer at index 0 with the post's URL list under
				// lsUrl.
				intent01.putExtra("index", 0);
				Bundle bundle = new Bundle();
				ArrayList<String> lsUrl01 = new ArrayList<String>();
				try {
					if (friendCircleEntity.isNewInfoAndNotSave()) {

						for (int i = 0; i < friendCircleEntity.getImageUrls().size(); i++) {
							lsUrl01.add(friendCircleEntity.getImageUrls().get(i));
						}
						bundle.putStringArrayList("lsUrl", lsUrl01);
					} else {
						// 将集合放入bundle中
						for (int i = 0; i < friendCircleEntity.getImageUrls().size(); i++) {
							lsUrl01.add(friendCircleEntity.getImageUrls().get(i));
						}
						bundle.putStringArrayList("lsUrl", lsUrl01);
					}
					intent01.putExtras(bundle);
					context.startActivity(intent01);
				} catch (IndexOutOfBoundsException e) {
					CommonTools.showShortToast(context, "图片加载错误001，请刷新");
				} catch (NullPointerException e) {
					CommonTools.showShortToast(context, "图片加载错误002，请刷新");
				}

				break;
			case R.id.layAudio://播放语音
				ImageView imgAudio = (ImageView) currentView.findViewById(R.id.imgAudio);
				// Idle: start the first audio of this post and remember its index.
				if (audioPlayingLock) {// 当前无语音资源播放
					// Only the first audio is played.
					startAudio(context, friendCircleEntity.getAudios().get(0).get("audioPath"), imgAudio, friendCircleEntity.isNewInfoAndNotSave());
					oldPosition = position;
				} else {// 当前正在使用语音资源播放
					// Busy: stop what plays; a tap on the same post only stops it, a tap on
					// another stops then starts that one. E.g. index 2 playing, tap index 5: stop,
					// start 5, oldPosition becomes 5.
					stopAudio(imgAudio);
					if (oldPosition != position) {// 切换另一个语音资源播放
						startAudio(context, friendCircleEntity.getAudios().get(0).get("audioPath"), imgAudio, friendCircleEntity.isNewInfoAndNotSave());
					}
					oldPosition = position;
				}
				break;
			case R.id.imgMore://多余图片
				Intent intentMore = new Intent(context, ShowImageViewOne.class);
				// The viewer opens at index 3; unsaved posts pass their local draft paths under
				// lsPath, saved ones their URLs under lsUrl.
				intentMore.putExtra("index", 3);
				Bundle bundleMore = new Bundle();
				ArrayList<String> lsUrlMore = new ArrayList<String>();
				try {
					if (friendCircleEntity.isNewInfoAndNotSave()) {

						for (int i = 0; i < friendCircleEntity.getDraImgs().size(); i++) {
							lsUrlMore.add(friendCircleEntity.getDraImgs().get(i).get("path"));
						}
						bundleMore.putStringArrayList("lsPath", lsUrlMore);
					} else {
						// 将集合放入bundle中
						for (int i = 0; i < friendCircleEntity.getImageUrls().size(); i++) {
							lsUrlMore.add(friendCircleEntity.getImageUrls().get(i));
						}
						bundleMore.putStringArrayList("lsUrl", lsUrlMore);
					}
					intentMore.putExtras(bundleMore);
					context.startActivity(intentMore);
				} catch (IndexOutOfBoundsException e) {
					CommonTools.showShortToast(context, "图片加载错误001，请刷新");
				} catch (NullPointerException e) {
					CommonTools.showShortToast(context, "图片加载错误002，请刷新");
				}

				break;
			case R.id.fraVideo://播放视频
				Intent intent = new Intent(activity, PlayRecordVideoActivity.class);
				// The player gets the video URL and the post text as its name extra.
				intent.putExtra("url", friendCircleEntity.getVideoUrl());
				intent.putExtra("name", friendCircleEntity.getContent());
				activity.startActivity(intent);
				break;
			}
		}

	}

	/**
	 * Marks audio busy and starts the icon animation before any setup, so each failure path calls
	 * stopAudio to undo both. isLocal selects a file path; otherwise the string is parsed as a Uri
	 * and a network is required.
	 */
	public void startAudio(final Context context, String audioPathString, final ImageView imgAudio, boolean isLocal) {
		audioPlayingLock = false;
		animationWidget(imgAudio);
		mediaPlayer = new MediaPlayer();
		try {
			if (isLocal) {
				mediaPlayer.setDataSource(audioPathString);
				mediaPlayer.prepareAsync();
			} else {
				// With no network stopAudio undoes the lock and the animation before returning.
				if(!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())){
					CommonTools.showShortToast(context, "未打开网络链接");;
					stopAudio(imgAudio);
					return;
				}
				mediaPlayer.setDataSource(context, Uri.parse(audioPathString));
				mediaPlayer.prepareAsync();
			}
			// Playback starts only once asynchronous preparation reports ready.
			mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mediaPlayer.start();
				}
			});
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// End of playback returns the icon and the lock to idle.
					stopAudio(imgAudio);
				}
			});
			mediaPlayer.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					stopAudio(imgAudio);
					// Errors reset state through stopAudio; returning false tells MediaPlayer this
					// listener did not handle the error.
					return false;
				}
			});
		} catch (IllegalArgumentException e1) {
			stopAudio(imgAudio);
		} catch (SecurityException e1) {
			stopAudio(imgAudio);
		} catch (IllegalStateException e1) {
			stopAudio(imgAudio);
		} catch (IOException e1) {
			stopAudio(imgAudio);
		}
	}

	/**
	 * 播放停止
	 */
	public void stopAudio(final ImageView imgAudio) {
		// Reset then release frees the player; null marks that nothing plays and lets repeated
		// calls skip this step.
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		if (animationThread != null) {
			// Clearing the flag ends the animation loop after its current sleep.
			animationThread.setStopFlag(false);
			animationThread = null;
		}

		audioPlayingLock = true;
		if (imgAudio != null) {
			// Restores the idle speaker bitmap.
			imgAudio.setImageBitmap(activity.getVoiceBitmap());
		}
	}

	/**
	 * 动画线程
	 */
	private AnimationThread animationThread = null;
	/**
	 * Frame number shared by the animation thread, which sends and increments it, and the handler,
	 * which sets it back to 1 after frame 3.
	 */
	private int counting;

	/***
	 * 监听线程间通信类
	 */

	class AnimationThread extends Thread {
		private Handler handler;

		public AnimationThread(Handler handler) {
			super();
			this.handler = handler;
		}

		private boolean stopFlag = true;

		@Override
		public void run() {
			// Sends the current frame every 500 ms while the flag stays true; with the handler
			// resetting after frame 3, frames normally run 1, 2, 3 and repeat.
			while (stopFlag) {
				Message msg = new Message();
				msg.arg1 = counting;
				handler.sendMessage(msg);
				counting++;
				try {
					sleep(500);
				} catch (InterruptedException e) {
					Log.e("MessageDialog", e.getMessage());
				}
			}
		}

		public void setStopFlag(boolean stopFlag) {
			this.stopFlag = stopFlag;
		}
	}

	/**
	 * 播放动画
	 * 
	 * @param imgView
	 */
	public void animationWidget(final ImageView imgView) {
		counting = 1;
		// Created on the calling thread, so frames are drawn on that thread's looper while the
		// worker thread only sends messages.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Frames 1 and 2 are the two animated bitmaps and 3 is the idle one; any other
				// value draws nothing.
				switch (msg.arg1) {
				case 1:
					imgView.setImageBitmap(activity.getVoiceBitmap1());
					break;
				case 2:
					imgView.setImageBitmap(activity.getVoiceBitmap2());
					break;
				case 3:
					imgView.setImageBitmap(activity.getVoiceBitmap());
					break;
				}
				if (msg.arg1 == 3) {
					counting = 1;
				}
			}
		};

		// Stored in animationThread so stopAudio can end it.
		animationThread = new AnimationThread(handler);
		animationThread.start();
	}

	/**
	 * Caches a row's child views in the row's tag; ivHead and ivBackground belong to the header
	 * row, the others to entity rows.
	 */
	class ViewItemHolder {
		ImageView imgHead;
		TextView tvName;
		TextView tvDate;
		TextView tvContent;
		TextView tvAgree;
		TextView tvComment;
		GridView imgGridView;
		ImageView ivAgree;
		ImageView ivComment;
		ImageView imgMore;
		ImageView mainImg;
		ImageView imgDelete;
		ImageView imgSingle;
		TextView tvAgreeShow;
		ImageView ivAgreeShow;
		LinearLayout layAudio;
		TextView tvComments;
		LinearLayout layLine;
		ImageView ivShare;
		TextView tvShare;
		RelativeLayout rlShare;
		FrameLayout fraVideo;
		ImageView ivVideoBg;
		UnSlideGridView gvMuchimg;
		FrameLayout flFirst;
		LinearLayout layOther;
		// 第一条
		ImageView ivHead;
		ImageView ivBackground;
	}

	/**
	 * Appends without calling notifyDataSetChanged.
	 */
	public void addModel(FriendCircleEntity friendCircleEntity) {
		listViewData.add(friendCircleEntity);
	}
	
	/**
	 * 动态增加一条信息
	 * @param friendCircleEntity 信息实体类
	 * @param isFirst 是否作为第一条数据加入
	 */
	public void addModel(FriendCircleEntity friendCircleEntity, boolean isFirst){
		// isFirst puts the entity at list index 0, which shows right under the header.
		if (isFirst) {
			listViewData.add(0, friendCircleEntity);
		}else {
			listViewData.add(friendCircleEntity);
		}
	}

	/**
	 * Takes a data index, not an adapter position as getItem does; out of range returns null
	 * instead of throwing.
	 */
	public FriendCircleEntity getModel(int position) {
		if (position < 0 || position > listViewData.size()-1) {
			return null;
		}
		return listViewData.get(position);
	}

	/**
	 * Returns the live list, so edits through it change what the adapter shows.
	 */
	public List<FriendCircleEntity> getListViewData() {
		return listViewData;
	}

	public void setListViewData(List<FriendCircleEntity> listViewData) {
		// Keeps the caller's list by reference; a null list makes getCount return 0.
		this.listViewData = listViewData;
	}

	public void clear() {
		listViewData.clear();
	}
	
	/**
	 * 点赞和评论请求
	 * @param askContent 发表内容(点赞和评论)
	 * @param exchangeId 条目id
	 */
	public void getHttpResponse(String askContent, String exchangeId){
		// Likes and comments share this request: the text goes in content and the post is named by
		// exchangeId; success is ignored and a failure shows the server message.
		RequestParams params = new RequestParams();
		params.add("s_id", sessionId);
		params.add("content", askContent);
		params.add("exchangeId", exchangeId);
		GenericResponseHandler responseHandler = new GenericResponseHandler(activity, new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse data) {}

			@Override
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(activity, message);
			}
		}, false);
		HttpClientUtil.asyncPost(PssUrlConstants.ADD_CIRCLEFRIEDNASK, params, responseHandler);
	}
	
	/**
	 * 删除说说情况至远程后台
	 * @param exchangeId 条目id
	 */
	public void requestDelCircleinfo(String exchangeId) {
		// Only session and exchange id are sent; the local row has already been removed before
		// this request.
		RequestParams params = new RequestParams();
		params.add("s_id", sessionId);
		// 交流ID
		params.add("exchangeId", exchangeId);
		GenericResponseHandler responseHandler = new GenericResponseHandler(activity, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				// An Integer result becomes arg1 4, while a failed cast or a result of -1 becomes
				// arg1 0; request failures also send 0, each with obj delete.
				int isDel = -1;
				try {
					isDel = (Integer) data.getConcreteDataObject();
				} catch (Exception e) {
					Log.e("FriendCircleListViewAdapter", e.getMessage());
				}
				Message msg = new Message();
				if (isDel == -1) {
					msg.arg1 = 0;
					msg.obj = "delete";
				} else {
					msg.arg1 = 4;
					msg.obj = "delete";
				}
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(String error, String message) {
				Message msg = new Message();
				msg.arg1 = 0;
				msg.obj = "delete";
				mHandler.sendMessage(msg);
			}
		}, false);
		HttpClientUtil.asyncPost(PssUrlConstants.DEL_CIRCLEINFO, params, responseHandler);
	}
	
	/**
	 * Takes a data index; removes the entity and redraws the list.
	 */
	public void deleteItem(int position) {
		listViewData.remove(position);
		this.notifyDataSetChanged();
	}
	/**
	 * 获取后台背景图片id
	 */
	public int getAppbgId(String appbg_ID) {
		// Maps 1 to 5 onto the gx_001 to gx_005 drawables and anything else to -1; getView always
		// passes 1.
		int appBgId = -1;
		if (appbg_ID.equals("1")) {
			appBgId = R.drawable.gx_001;
		}
		if (appbg_ID.equals("2")) {
			appBgId = R.drawable.gx_002;
		}
		if (appbg_ID.equals("3")) {
			appBgId = R.drawable.gx_003;
		}
		if (appbg_ID.equals("4")) {
			appBgId = R.drawable.gx_004;
		}
		if (appbg_ID.equals("5")) {
			appBgId = R.drawable.gx_005;
		}
		return appBgId;
	}
}
