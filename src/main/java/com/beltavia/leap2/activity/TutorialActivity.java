/*
 * showPage is the one place where the page changes: it sets the image and both buttons' enabled
 * states from the new index. The click handlers only move the index by one or finish.
 */
package com.beltavia.leap2.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.beltavia.leap2.R;
import com.beltavia.leap2.util.LocalDebug;

/**
 * Tutorial screen, opened by the main menu's Help: one page image at a time with previous, next
 * and exit. Previous is off on the first page and next on the last; exit and Back only close it,
 * and neither sets a result.
 */
public class TutorialActivity extends Activity {

	private LocalDebug Debug = new LocalDebug(true, false, "TA");

	// The pages, in the order they are shown.
	private static final int[] PAGES = { R.drawable.tut_1bg, R.drawable.tut_2bg };

	/**
	 * Index into PAGES of the page on screen.
	 */
	private int page = 0;
	private ImageView pageImage;
	private Button prevButton;
	private Button nextButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tutorial);

		pageImage = (ImageView) findViewById(R.id.tutorial_image);
		prevButton = (Button) findViewById(R.id.tutorial_prev);
		nextButton = (Button) findViewById(R.id.tutorial_next);

		prevButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPage(page - 1);
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPage(page + 1);
			}
		});
		((Button) findViewById(R.id.tutorial_exit)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Starting at page 0 disables previous straight away.
		showPage(0);
	}

	/**
	 * newPage must be a valid index into PAGES; the disabled buttons at either end keep clicks
	 * within 0 to PAGES.length - 1.
	 */
	private void showPage(int newPage) {
		Debug.print("Tutorial page: " + newPage);
		page = newPage;
		pageImage.setImageResource(PAGES[page]);
		prevButton.setEnabled(page > 0);
		// With a single page, both buttons would be off.
		nextButton.setEnabled(page < PAGES.length - 1);
	}
}
