/*
 * Shows a bottom popup with two ways to pick images: a gallery screen opened with request code 8
 * or the system camera opened with request code 9. The gallery intent carries the singleSelect
 * flag and, when not empty, the paths already chosen in listfile. The camera intent writes the
 * photo to a new UUID-named file under the camera folder, and the path is kept in image_path. The
 * calling activity receives both results in its own onActivityResult.
 */
package com.valritia.productions.gardenworld.maap.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.config.Constants;
import com.valritia.productions.gardenworld.maap.ui.activity.ImgGridViewCheckActivity;
import com.valritia.productions.gardenworld.maap.utils.AddCircleImageView;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class StyleGetImageDialog {
	private Activity context;// 上下文调用的Activity

	/**
	 * Path of the file the camera was last asked to write; replaced each time the camera button is
	 * pressed.
	 */
	public String image_path;

	private ArrayList<String> listfile;

	private int layout;

	private boolean singleSelect = false;// 是Android传值的时候真正使用的。

	private AddCircleImageView choiseDialog;

	public StyleGetImageDialog(Activity context, int layout) {
		super();
		this.context = context;
		this.layout = layout;
		this.listfile = new ArrayList<String>();
	}

	/**
	 * Builds a new popup on every call and anchors it at the bottom centre of the view whose id
	 * was passed as layout.
	 */
	public void show() {
		choiseDialog = new AddCircleImageView(this.context, new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				switch (v.getId()) {
				case R.id.btn_photo:
					// 跳转到相册
					Intent intent = new Intent(context, ImgGridViewCheckActivity.class);
					Bundle bundle = new Bundle();// 传值bundle
					bundle.putBoolean("singleSelect", singleSelect);// 传数据
					// The selected paths are sent only when some exist, so the gallery gets no
					// "selectedList" key for an empty selection.
					if (listfile.size() != 0) {
						bundle.putStringArrayList("selectedList", listfile);
					}
					intent.putExtras(bundle);
					context.startActivityForResult(intent, 8);
					break;

				case R.id.btn_cameia:

					// 自定义打开相机
					if (listfile.size() == 9) {
						CommonTools.showShortToast(context, "最多发布9张图片！");
						break;
					}
					Intent intent_cameia = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// 存放照片的文件夹
					String temName = UUID.randomUUID().toString() + ".jpg";
					image_path = Constants.CAMERAIMG + File.separator + temName;
					File file = new File(image_path);
					if (file.exists()) {
						file.delete();
					}
					// Passing a file URI as EXTRA_OUTPUT makes the camera save the full-size image
					// to that file instead of returning a thumbnail.
					Uri u = Uri.fromFile(file);
					intent_cameia.putExtra(MediaStore.EXTRA_OUTPUT, u);
					context.startActivityForResult(intent_cameia, 9);

					break;

				default:
					break;
				}
			}

		});
		// 显示窗口
		choiseDialog.showAtLocation(this.context.findViewById(layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	public ArrayList<String> getListfile() {
		return listfile;
	}

	/**
	 * Stores the list by reference, so later changes the caller makes to it are seen by the next
	 * gallery launch and by the nine-image check.
	 */
	public void setListfile(ArrayList<String> listfile) {
		this.listfile = listfile;
	}

	public String getImage_path() {
		return image_path;
	}

	public boolean isSingleSelect() {
		return singleSelect;
	}

	public void setSingleSelect(boolean singleSelect) {
		this.singleSelect = singleSelect;
	}

}
