/*
 * Holds a parsed weather reply as nested types. result is a Weather that splits into a Today and
 * an Sk. Today holds temperature, date, city, exercise index, weather and wind. Sk holds temp and
 * humidity. Every value is read through a getter.
 */
package com.elvavik.icareall.rev;

/** A weather report; only the home screen's unused weather panel reads it. */
public class HaoServiceWeatherRev {
	private Weather result;

	public Weather getResult() {
		return result;
	}

	public static class Weather {
		private Today today;
		private Sk sk;

		public Today getToday() {
			return today;
		}

		public Sk getSk() {
			return sk;
		}
	}

	public static class Today {
		/**
		 * Every value stays a string, including the temperature, so a reader must parse it before
		 * any arithmetic.
		 */
		private String temperature;
		private String date_y;
		private String city;
		private String exercise_index;
		private String weather;
		private String wind;

		public String getTemperature() {
			return temperature;
		}

		public String getDate_y() {
			return date_y;
		}

		public String getCity() {
			return city;
		}

		public String getExercise_index() {
			return exercise_index;
		}

		public String getWeather() {
			return weather;
		}

		public String getWind() {
			return wind;
		}
	}

	public static class Sk {
		private String temp;
		private String humidity;

		public String getTemp() {
			return temp;
		}

		public String getHumidity() {
			return humidity;
		}
	}
}
