/*
 * Reads one folder's files once, sorted by path, and shows each as a downscaled thumbnail in a
 * grid. A tap decodes the chosen file at full size into an overlay image view. The overlay's
 * visibility is the only state that decides what Back does.
 */
package tw.com.synerix.ihomesentry;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.Arrays;

/**
 * The snapshots in a folder (images_path) as a grid; tapping one shows it whole, Back returns to the grid.
 */
public class GridViewGalleryActivity extends Activity {
	private File[] mImages = new File[0];
	private ImageView mFullImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);
		setTitle(getIntent().getStringExtra("snap"));
		mFullImage = (ImageView) findViewById(R.id.galleryFullImage);
		// listFiles returns null when the path is not a readable directory; the empty array then
		// stays and the empty-text view shows.
		File[] files = new File(getIntent().getStringExtra("images_path")).listFiles();
		if (files != null) {
			mImages = files;
			// File compares by path name, so the order follows the path strings, not the dates.
			Arrays.sort(mImages);
		}
		findViewById(R.id.galleryEmptyText).setVisibility(mImages.length == 0 ? View.VISIBLE : View.GONE);

		GridView grid = (GridView) findViewById(R.id.galleryGrid);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return mImages.length;
			}

			@Override
			public Object getItem(int position) {
				return mImages[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView thumbnail = (convertView != null) ? (ImageView) convertView : new ImageView(GridViewGalleryActivity.this);
				thumbnail.setAdjustViewBounds(true);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 4 keeps every fourth pixel each way: a 1280 by 720 image
				// decodes to 320 by 180.
				options.inSampleSize = 4;
				// decodeFile yields null for a file it cannot decode, which leaves that cell
				// blank; reused cells still decode again on each call.
				thumbnail.setImageBitmap(BitmapFactory.decodeFile(mImages[position].getPath(), options));
				return thumbnail;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mFullImage.setImageBitmap(BitmapFactory.decodeFile(mImages[position].getPath()));
				mFullImage.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (mFullImage.getVisibility() == View.VISIBLE)
			mFullImage.setVisibility(View.GONE);
		else
			super.onBackPressed();
	}
}
