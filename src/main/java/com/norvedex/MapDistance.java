/*
 * Computes the distance in metres between two latitude/longitude points in degrees, in two
 * independent ways: getDistance uses a quick flat-plane approximation on a sphere, while
 * computeDistance solves the geodesic on the WGS84 ellipsoid by iteration. Neither method uses
 * state from the other, and main only prints one sample result.
 */
package com.norvedex;

public class MapDistance {

	/**
	 * Treats the short span as flat, giving east-west and north-south legs in metres and returning
	 * their hypotenuse; for example a one-degree latitude change with equal longitudes gives y =
	 * π·6371229/180 ≈ 111,199 m.
	 */
	public static double getDistance(double lat_a, double lng_a,
			double lat_b, double lng_b) {
		// Spherical Earth radius in metres; every result scales linearly with it.
		double R = 6371229;
		// 当两点间东西距离小于1度，则取两点间经度差平均值所在纬度值计算出纬度1度对应的距离;
		double x = (lng_b - lng_a) * Math.PI * R
				* Math.cos(((lat_a + lat_b) / 2) * Math.PI / 180) / 180;
		double y = (lat_b - lat_a) * Math.PI * R / 180;
		double distance = Math.hypot(x, y);
		return distance;
	}

	/**
	 * 计算两点之间的距离
	 * 
	 * @param lat1
	 *            点1纬度
	 * @param lon1
	 *            点1经度
	 * @param lat2
	 *            点2纬度
	 * @param lon2
	 *            点2经度
	 * @return
	 */
	public static double computeDistance(double lat1, double lon1, double lat2,
			double lon2) {

		// 根据WGS84椭球
		double a = 6378137.0;
		double b = 6356752.3142;
		// Flattening of the ellipsoid, used to reduce latitudes and in the C correction term.
		double f = (a - b) / a;
		// Second eccentricity squared, which scales cosSqAlpha into uSquared for the A and B
		// series.
		double aSqMinusBSqOverBSq = (a * a - b * b) / (b * b);
		double L = lon2 * (Math.PI / 180) - lon1 * (Math.PI / 180);
		// Reduced latitudes.
		double u1 = Math.atan((1 - f) * Math.tan(lat1 * (Math.PI / 180)));
		double u2 = Math.atan((1 - f) * Math.tan(lat2 * (Math.PI / 180)));
		double cosU1 = Math.cos(u1);
		double cosU2 = Math.cos(u2);
		double sinU1 = Math.sin(u1);
		double sinU2 = Math.sin(u2);
		double cosUcos = cosU1 * cosU2;
		double cosU1sinU2 = cosU1 * sinU2;
		double sinU1scosU2 = sinU1 * cosU2;
		double sinU1sinU2 = sinU1 * sinU2;

		double lambda = L;
		int iterationLimit = 20;
		double A = 0;
		double B = 0;
		double cosSqAlpha = 0;

		double cos2SM = 0;
		double sinSigma = 0;
		double cosSigma = 0;
		double sigma = 0;
		double deltaSigma = 0;
		// Refines lambda, the longitude difference on the auxiliary sphere, starting from L, and
		// stops when its relative change falls below 1e-12 or after 20 passes, keeping the last
		// values either way.
		for (int iter = 0; iter < iterationLimit; iter++) {
			double lambdaP = lambda;
			double sinLambda = Math.sin(lambda), cosLambda = Math.cos(lambda);
			double sinSqSigma = (cosU2 * sinLambda)
					* (cosU2 * sinLambda)
					+ (cosU1sinU2 - sinU1scosU2
							* cosLambda)
					* (cosU1sinU2 - sinU1scosU2
							* cosLambda);
			sinSigma = Math.sqrt(sinSqSigma);
			cosSigma = sinU1sinU2 + cosUcos
					* cosLambda;
			sigma = Math.atan2(sinSigma, cosSigma);
			// Guards coincident points, where sinSigma is zero and dividing by it would give NaN.
			double sinAlpha = sinSigma == 0 ? 0 : cosUcos * sinLambda
					/ sinSigma;
			cosSqAlpha = 1 - sinAlpha * sinAlpha;
			// Guards the case of a line along the equator, where cosSqAlpha is zero.
			cos2SM = cosSqAlpha == 0 ? 0 : cosSigma - 2 * sinU1sinU2
					/ cosSqAlpha;
			double uSquared = cosSqAlpha * aSqMinusBSqOverBSq;
			A = 1 + uSquared
					/ 16384
					* (4096 + uSquared
							* (-768 + uSquared * (320 - 175 * uSquared)));
			B = uSquared / 1024
					* (256 + uSquared
							* (-128 + uSquared * (74 - 47 * uSquared)));
			double C = f / 16 * cosSqAlpha * (4 + f * (4 - 3 * cosSqAlpha));
			double cos2SMSq = cos2SM * cos2SM;
			deltaSigma = B
					* sinSigma
					* (cos2SM + B
							/ 4
							* (cosSigma * (-1 + 2 * cos2SMSq) - B / 6 * cos2SM
									* (-3 + 4 * sinSigma * sinSigma)
									* (-3 + 4 * cos2SMSq)));
			lambda = L
					+ (1 - C)
					* f
					* sinAlpha
					* (sigma + C
							* sinSigma
							* (cos2SM + C * cosSigma * (-1 + 2 * cos2SM * cos2SM)));
			double delta = (lambda - lambdaP) / lambda;
			if (Math.abs(delta) < 1.0E-12) {
				break;
			}
		}
		// Scales the corrected arc length by the semi-minor axis to give metres.
		return b * A * (sigma - deltaSigma);
	}

	public static void main(String[] args) {
		double x1 = 120.3571329911;
		double y1 = 36.058031919298;
		double x2 = 120.321635;
		double y2 = 36.066389;
		System.out.println(MapDistance.computeDistance(x1, y1, x2, y2));
	}
}
