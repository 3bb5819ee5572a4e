/*
 * Lets the user pick several lessons from a checkbox list and hand the choice back to the caller.
 * The lesson data arrives as four parallel string lists in the intent extras (ids, image names,
 * names, notes) and is passed to ListLessonAdapter. The adapter renders the rows and records every
 * checked row in a map keyed by its position. The confirm button returns that map as the result
 * extra "lessonInfo" with RESULT_OK and closes the screen.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectLessonActivity extends BaseActivity {

	private ListView lessonView;

	private List<String> imgs = new ArrayList<String>();
	private List<String> ids = new ArrayList<String>();

	private List<String> names = new ArrayList<String>();
	private List<String> notes = new ArrayList<String>();

	private ListLessonAdapter lessonAdapter;

	public SelectLessonActivity() {
		super(R.layout.activity_lesson_select);
	}

	@Override
	protected void initActivity() {
		super.initActivity();

		lessonView = (ListView) findViewById(R.id.lesson_view);

		Intent intent = this.getIntent();

		// The adapter reads the four lists by the same index, so they must have equal lengths; the
		// row count comes from imgs.
		ids = intent.getStringArrayListExtra("ids");
		imgs = intent.getStringArrayListExtra("imgs");
		names = intent.getStringArrayListExtra("names");
		notes = intent.getStringArrayListExtra("notes");

		lessonAdapter = new ListLessonAdapter(this, imgs, ids, names, notes);
		lessonView.setAdapter(lessonAdapter);
	}

	@Override
	protected void initViews() {

	}

	public void onBtnConfirm(View v) {
		Intent intent = new Intent(this, LessonActivity.class);
		// The map is keyed by the row position as a string, and each value holds id, img, name and
		// note; with nothing checked an empty map is returned.
		intent.putExtra("lessonInfo", lessonAdapter.getSelectItems());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void initEvents() {

	}

	public class ListLessonAdapter extends BaseAdapter {

		/**
		 * Selection state lives here rather than in the row views, so it survives row recycling; a
		 * key that is present means that position is checked.
		 */
		private HashMap<String, Map<String, String>> returnObject = new HashMap<String, Map<String, String>>();

		private List<String> imgs;
		private List<String> ids;
		private List<String> lessonNames;
		private List<String> lessonNotes;

		private int resource;
		private LayoutInflater layoutInflater;
		private Context context;

		public ListLessonAdapter(Context context, List<String> imgs,
				List<String> ids, List<String> names, List<String> notes) {
			this.resource = R.layout.list_item_lessonselect;
			this.imgs = imgs;
			this.ids = ids;
			this.lessonNames = names;
			this.context = context;
			this.lessonNotes = notes;
		}

		@Override
		public int getCount() {
			return imgs.size();
		}

		@Override
		public Object getItem(int position) {

			Map<String, String> map = new HashMap<String, String>();
			map.put("id", ids.get(position));
			map.put("name", lessonNames.get(position));
			map.put("note", lessonNotes.get(position));
			return map;

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		public HashMap<String, Map<String, String>> getSelectItems() {
			return returnObject;
		};

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder = new ViewHolder();
			layoutInflater = LayoutInflater.from(context);
			if (convertView == null) {
				convertView = layoutInflater.inflate(resource, null);
				holder.ischeck = (CheckBox) convertView
						.findViewById(R.id.lesson_check);
				holder.img = (ImageView) convertView
						.findViewById(R.id.lesson_image);// 课程LOGO
				holder.name = (TextView) convertView
						.findViewById(R.id.lesson_name);
				holder.note = (TextView) convertView
						.findViewById(R.id.lesson_desc);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Each image name is looked up as a drawable called course_ plus that name, so "3"
			// becomes course_3. getIdentifier returns 0 when no such drawable exists, and that
			// falls back to course_default.
			int resourceId = context.getResources().getIdentifier(
					"course_" + imgs.get(position), "drawable",
					context.getPackageName());
			if (resourceId > 0) {
				holder.img.setImageResource(resourceId);
			} else {
				holder.img.setImageResource(R.drawable.course_default);
			}
			holder.name.setText(lessonNames.get(position));
			holder.note.setText(lessonNotes.get(position));

			// The listener is replaced on each bind because rows are recycled, and it captures
			// this row's position; the check mark is then set from returnObject for this row.
			holder.ischeck
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								Map<String, String> tempMap = new HashMap<String, String>();
								tempMap.put("id", ids.get(position));
								tempMap.put("img", imgs.get(position));
								tempMap.put("name", lessonNames.get(position));
								tempMap.put("note", lessonNotes.get(position));
								// Keying by position means that checking, unchecking and
								// rechecking a row replaces one entry rather than adding
								// duplicates.
								returnObject.put(position + "", tempMap);
							} else {
								returnObject.remove(position + "");
							}
						}
					});
			// Runs after the listener is attached, so a state change here re-runs it, and that
			// only rewrites or removes this position's own entry.
			holder.ischeck.setChecked(returnObject.containsKey(position + ""));

			return convertView;

		}

	}

	/**
	 * Caches the four child views of a row; it is stored as the row view's tag so recycled rows
	 * skip the lookups.
	 */
	public static class ViewHolder {
		CheckBox ischeck;// 是否选中
		ImageView img;
		TextView name;
		TextView note;
	}

}
