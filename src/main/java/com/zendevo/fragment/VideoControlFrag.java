package com.zendevo.fragment;

import androidx.fragment.app.Fragment;

/** The camera's video settings page (6, "media_set"); the app gives it no content. */
public class VideoControlFrag extends Fragment {
}
