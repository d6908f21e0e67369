/*
 * Shows one splash page whose images, background and layout variant come from the arguments Bundle
 * filled by newInstance. onCreateView reads those arguments, so the fragment must be created
 * through newInstance or given the same keys. The last-page variant adds a button that clears the
 * first-show setting, opens FirstEntryActivity and finishes the host activity.
 */
package com.selvebex.pregnantassistant.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.activity.FirstEntryActivity;
import com.selvebex.pregnantassistant.settings.UiConfig;

public class SplashFragment extends Fragment {

	/**
	 * Type values passed to newInstance; any other value shows only the top image.
	 */
	public static int SPLASH_TYPE_NORMAL = 100001;
	public static int SPLASH_TYPE_LAST = 100002;

	/**
	 * Create a new instance of SplashFragment with the given images, background
	 * and splash type as arguments.
	 */
	public static SplashFragment newInstance(int topRes, int bg, int bottomRes,
			int SplashType) {

		SplashFragment newFragment = new SplashFragment();

		// Arguments go into a Bundle so they survive the system recreating the fragment.
		Bundle bundle = new Bundle();
		bundle.putInt("topRes", topRes);
		bundle.putInt("bg", bg);
		bundle.putInt("bottomRes", bottomRes);
		bundle.putInt("type", SplashType);
		newFragment.setArguments(bundle);

		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int type = getArguments().getInt("type");

		// Both variants inflate the same layout and reveal different views inside it.
		View view = inflater.inflate(R.layout.splash_last_fragment, container,
				false);
		ImageView splash_top_iv = ((ImageView) view
				.findViewById(R.id.splash_top_iv));
		splash_top_iv.setImageResource(getArguments().getInt("topRes"));
		if (type == SPLASH_TYPE_NORMAL) {
			ImageView splash_bottom_iv = ((ImageView) view
					.findViewById(R.id.splash_bottom_iv));
			splash_bottom_iv.setVisibility(View.VISIBLE);
			splash_bottom_iv.setImageResource(getArguments().getInt(
					"bottomRes"));
			// Here bg is applied as a color value, while the last page applies it as a drawable
			// resource id.
			splash_top_iv.setBackgroundColor(getArguments().getInt("bg"));
		} else if (type == SPLASH_TYPE_LAST) {
			
			LinearLayout splash_ly = ((LinearLayout) view
					.findViewById(R.id.splash_ly));
			splash_ly.setVisibility(View.VISIBLE);
			
			ImageView splash_bottom_iv = ((ImageView) view
					.findViewById(R.id.splash_last_bottom_iv));
			splash_bottom_iv.setImageResource(getArguments().getInt(
					"bottomRes"));
			splash_top_iv.setBackgroundResource(getArguments().getInt("bg"));

			ImageButton splash_ib = ((ImageButton) view
					.findViewById(R.id.splash_ib));
			splash_ib
					.setOnClickListener(new ImageButton.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Clears the first-show setting in UiConfig before starting
							// FirstEntryActivity.
							UiConfig.setFirstShowSplash(false);
							Intent intent = new Intent(getActivity(),
									FirstEntryActivity.class);
							startActivity(intent);
							// Finishing the host activity removes the splash, so pressing back
							// does not return to it.
							getActivity().finish();
						}
					});

		}

		return view;
	}
}
