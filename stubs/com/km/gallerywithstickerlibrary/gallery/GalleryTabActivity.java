// Replacement for the gallery library, which cannot be had: a single-pick photo picker. It lists
// the photos in the public DCIM and Pictures folders and returns the tapped one's path as "path".
package com.km.gallerywithstickerlibrary.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class GalleryTabActivity extends AppCompatActivity {
	private final ArrayList<String> paths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra(GalleryExtras.EXTRA_TITLE));
		addPhotos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		addPhotos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return paths.size();
			}

			public Object getItem(int position) {
				return paths.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView thumbnail = convertView != null ? (ImageView) convertView : new ImageView(parent.getContext());
				thumbnail.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 240));
				thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.getInstance().displayImage("file://" + paths.get(position), thumbnail);
				return thumbnail;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(RESULT_OK, new Intent().putExtra("path", paths.get(position)));
				finish();
			}
		});
		setContentView(grid);
	}

	private void addPhotos(File dir) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File file : files) {
			if (file.isDirectory())
				addPhotos(file);
			else if (file.getName().toLowerCase().matches(".*\\.(jpg|jpeg|png)"))
				paths.add(file.getAbsolutePath());
		}
	}
}
