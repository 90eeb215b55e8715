// Stand-in for Google Play services' Google+ Person: only the profile image.
package com.google.android.gms.plus.model.people;

public class Person {
	private final Image mImage;

	public Person(String imageUrl) {
		mImage = imageUrl == null ? null : new Image(imageUrl);
	}

	public Image getImage() {
		return mImage;
	}

	public static class Image {
		private final String mUrl;

		Image(String url) {
			mUrl = url;
		}

		public String getUrl() {
			return mUrl;
		}
	}
}
