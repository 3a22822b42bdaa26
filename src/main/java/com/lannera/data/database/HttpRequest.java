/*
 * Synchronous client for a JSON HTTP service that holds user profiles, exercise records, server
 * time and file lists. Each public call resets a static result field, runs the request on a new
 * worker thread, joins it, then returns that field. So the field is written by the worker and read
 * by the caller only after join. A response counts as success only when its "status" string equals
 * "ok", ignoring case. Any network or JSON exception is caught inside the thread and leaves the
 * reset value, so failure reaches the caller as false, null or an empty string.
 */
package com.lannera.data.database;

import com.lannera.bluetooth.btscale;
import com.lannera.data.ExercisePiece;
import com.lannera.data.User;
import com.lannera.utility.MD5Encrypt;
import com.lannera.utility.iout;
import com.lannera.utility.utility;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {


	public static final int URL_TYPE_APK = 1;
	public static final int URL_TYPE_COACH = 2;
	public static final int URL_TYPE_FORMULA = 3;
	public static final int URL_TYPE_CHALLENGE=4;
	/**
	 * Base address for every endpoint; each method appends a path such as "/user/create" to it.
	 */
	private static String processURL = "http://203.0.113.87";

	/**
	 * Written only by getTime and never reset, so a failed getTime returns the previous value, or
	 * null if no call has succeeded.
	 */
	public static Date sTime = null;

	/**
	 * Result slots shared by the methods below; the worker thread writes them and the caller reads
	 * them after join. Overlapping calls from different threads write the same slot.
	 */
	public static User user = null;
	public static Boolean bOK = false;

	/**
	 * POSTs a new account to /user/create with the given name, the MD5Encrypt.createMD5 result of
	 * the password, and fixed values for every other profile field. Returns true only when the
	 * response status is "ok".
	 */
	public static boolean createUser(final String username, final String password) {

		// Cleared first so a true left by an earlier call cannot be returned if this request
		// fails.
		bOK = false;
		Thread httpThread = new Thread() {
			public void run() {
				try {

					String URL = processURL + "/user/create";
					iout.println("createUser " + URL);

					JSONObject param = new JSONObject();
					param.put("Name", username);
					param.put("NickName", "nicknamet");
					param.put("Password", MD5Encrypt.createMD5(password));
					param.put("Birthday", "1999-1-1");
					param.put("Sex", 1);
					param.put("Height", 177);
					param.put("Weight", 66);
					param.put("Scene", 2);
					param.put("Memo", "memo");

					HttpPost post = new HttpPost(URL);
					StringEntity entity = new StringEntity(param.toString(),
							"UTF-8");
					entity.setContentType("application/json");
					post.setEntity(entity);
					HttpClient client = new DefaultHttpClient();

					HttpResponse httpResponse = client.execute(post);
					String json = EntityUtils.toString(httpResponse.getEntity());

					JSONObject jall = new JSONObject(json);

					iout.println("createUser json=" + json.toString());

					// getString throws JSONException when "status" is absent; the catch below then
					// leaves bOK false.
					if (jall.getString("status").equalsIgnoreCase("ok")) {
						bOK = true;
						iout.println("createUser ok");

					}
				} catch (ClientProtocolException e) {
					iout.println("ClientProtocolException fail");

				} catch (IOException e) {
					iout.println("IOException fail");
				} catch (JSONException e) {
					iout.println("JSONException fail");
				}
			}
		};

		// the request runs on a worker thread; the caller waits for it
		httpThread.start();
		try {
			// join makes the caller block for the whole round trip, and it guarantees the worker's
			// write to bOK is visible when it is read below.
			httpThread.join();
		} catch (Exception e) {
		}

		iout.println("***createUser end bOK=" + bOK);

		return bOK;
	}

	/**
	 * Looks a user up by name with GET /user/find and returns one of three results. A
	 * "zero_results" status gives a new User with ID 0 and default fields. An "ok" status gives a
	 * User filled from the "result" object. Any other status or any exception gives null, so
	 * callers can tell an unknown name (ID 0) from a failed request (null).
	 */
	public static User getUser(final String username) {

		user = null;
		Thread httpThread = new Thread() {
			public void run() {
				try {
					// URLEncoder encodes the name for the query string; for example "a b" becomes
					// "a+b". String.valueOf turns a null name into the text "null".
					String URL = processURL + "/user/find?Name="
							+ URLEncoder.encode(String.valueOf(username), "UTF-8");

					iout.println("getUser " + URL);

					HttpClient httpclient = new DefaultHttpClient();
					HttpGet request = new HttpGet(URL);
					request.addHeader("Accept", "text/json");
					HttpResponse response = httpclient.execute(request);

					String json = EntityUtils.toString(response.getEntity(),
							"UTF-8");

					JSONObject jall = new JSONObject(json);


					// Created before the status check so the "zero_results" branch can return it;
					// the other failing paths set it back to null.
					user = new User();
					if (jall.getString("status").equalsIgnoreCase("zero_results")) {
						user.ID = 0;
					}
					else if (jall.getString("status").equalsIgnoreCase("ok")) {



						JSONObject juser = jall.getJSONObject("result");

						// Each getInt, getString, getLong or getDouble throws when its key is
						// missing. The catch then discards the whole user, so the server must send
						// every key read here.
						user.ID = juser.getInt("Id");
						user.Name = juser.getString("Name");
						user.NickName = juser.getString("NickName");
						user.Password = juser.getString("Password");
						user.Birthday = utility.stringToDateS(juser.getString("Birthday"));
						user.Sex = juser.getInt("Sex");
						user.Height = juser.getInt("Height");
						user.Weight = juser.getInt("Weight");
						user.Score = juser.getInt("Score");
						user.Level = juser.getInt("Level");
						user.Scene = juser.getInt("Scene");
						user.Permition = juser.getInt("Permition");
						user.ProgramType = juser.getInt("ProgramType");
						user.ProgramValue = juser.getInt("ProgramValue");
						user.BeginCoach = utility.stringToDateS(juser.getString("BeginCoach"));
						user.Memo = juser.getString("Memo");

						user.MachineSpeed = juser.getInt("MachineSpeed");
						user.MachineSlope = juser.getInt("MachineSlope");
						user.MachineFan = juser.getInt("MachineFan");
						user.HeartRate  = juser.getInt("HeartRate");
						user.CalorieOfPlan = juser.getLong("CalorieOfPlan");
						user.TotalDistance = juser.getDouble("TotalDistance");
						user.TotalTime = juser.getLong("TotalTime");
						user.TotalCalorie = juser.getLong("TotalCalorie");
						user.Fat =juser. getInt("Fat");

						iout.println("*****testhttp ID=" + user.ID + " name="
								+ user.Name + " nick=" + user.NickName);
					}
					else {
						user = null;
					}
				} catch (Exception e) {
					user = null;
				}
			}
		};
		httpThread.start();
		try {
			httpThread.join();
		} catch (Exception e) {
		}

		iout.println("***getUser end user=" + user);

		return user;
	}

	/**
	 * Always returns null; no request is made.
	 */
	public static ArrayList<String> user_list() {

		return null;
	}

	/**
	 * Sends the profile first and tries the password change only if that succeeded, so the result
	 * is false when either step fails. Both steps reset the shared bOK, and the second step's
	 * value is the one returned when it runs.
	 */
	public static boolean setUser(User user) {

		boolean baseSaved, saved;

		baseSaved = updateUser_Base(user);

		// a new password, when one is set, must be changed as well
		saved = baseSaved;
		if (baseSaved && (user.NewPassword != null) && (user.NewPassword.length() > 0)) {
			saved = updateUser_Password(user);
		}

		return saved;

	}


	/**
	 * POSTs every editable profile field, keyed by Id, to /user/modify. Password is not in the
	 * body, so passwords change only through updateUser_Password. Exceptions are swallowed and the
	 * method returns false.
	 */
	private static boolean updateUser_Base(final User user) {

		bOK = false;
		Thread httpThread = new Thread() {
			public void run() {
				try {

					String URL = processURL + "/user/modify";

					JSONObject param = new JSONObject();
					param.put("Id", user.ID);
					param.put("Name", user.Name);
					param.put("NickName", user.NickName);
					param.put("Birthday", utility.dateToStringS(user.Birthday));
					param.put("Sex", user.Sex);
					param.put("Height", user.Height);
					param.put("Weight", user.Weight);
					param.put("Permition", user.Permition);
					param.put("Score", user.Score);
					param.put("Level", user.Level);
					param.put("Scene", user.Scene);
					param.put("ProgramType", user.ProgramType);
					param.put("ProgramValue", user.ProgramValue);
					param.put("BeginCoach", utility.dateToStringS(user.BeginCoach));
					param.put("Memo", user.Memo);
					param.put("MachineSpeed", user.MachineSpeed);
					param.put("MachineSlope", user.MachineSlope);
					param.put("MachineFan", user.MachineFan);
					param.put("HeartRate",user.HeartRate);
					param.put("CalorieOfPlan", user.CalorieOfPlan);
					param.put("TotalDistance",user.TotalDistance);
					param.put("TotalTime", user.TotalTime);
					param.put("TotalCalorie", user.TotalCalorie);
					param.put("Fat", user.Fat);



					HttpPost post = new HttpPost(URL);
					StringEntity entity = new StringEntity(param.toString(),
							"UTF-8");
					entity.setContentType("application/json");
					post.setEntity(entity);
					HttpClient client = new DefaultHttpClient();

					HttpResponse httpResponse = client.execute(post);
					String json = EntityUtils.toString(httpResponse.getEntity());

					JSONObject jall = new JSONObject(json);

					if (jall.getString("status").equalsIgnoreCase("ok")) {
						bOK = true;
					}
				} catch (Exception e) {

				}
			}
		};

		httpThread.start();
		try {
			httpThread.join();
		} catch (Exception e) {
		}

		iout.println("***updateUser_Base end bOK=" + bOK);

		return bOK;

	}

	/**
	 * POSTs Name, OldPassword (the User's Password field) and NewPassword to /user/changePassword,
	 * and returns true only on an "ok" status.
	 */
	public static boolean updateUser_Password(final User user) {

		bOK = false;
		Thread httpThread = new Thread() {
			public void run() {
				try {

					String URL = processURL + "/user/changePassword";

					JSONObject param = new JSONObject();
					param.put("Name", user.Name);
					param.put("OldPassword", user.Password);
					param.put("NewPassword", user.NewPassword);

					iout.println("***updateUser_Password name="
							+ user.Name);

					HttpPost post = new HttpPost(URL);
					StringEntity entity = new StringEntity(param.toString(),
							"UTF-8");
					entity.setContentType("application/json");
					post.setEntity(entity);
					HttpClient client = new DefaultHttpClient();

					HttpResponse httpResponse = client.execute(post);
					String json = EntityUtils.toString(httpResponse.getEntity());

					JSONObject jall = new JSONObject(json);

					if (jall.getString("status").equalsIgnoreCase("ok")) {
						bOK = true;
					}
				} catch (Exception e) {
					// The only request method here that prints the exception; the others fail
					// silently.
					e.printStackTrace();
				}
			}
		};

		httpThread.start();
		try {
			httpThread.join();
		} catch (Exception e) {
		}

		iout.println("***updateUser_Password end bOK=" + bOK);

		return bOK;

	}

	/**
	 * POSTs one exercise record to /exercise/add. Its Date uses utility.dateToStringL, whereas the
	 * profile dates use dateToStringS. Returns true only on an "ok" status.
	 */
	public static boolean addExercisePiece(final ExercisePiece epiece) {

		bOK = false;
		Thread httpThread = new Thread() {
			public void run() {
				try {

					String URL = processURL + "/exercise/add";

					JSONObject param = new JSONObject();
					param.put("UserId", epiece.UserID);
					param.put("Date", utility.dateToStringL(epiece.Date));
					param.put("IndexInSection", epiece.IndexInSection);
					param.put("Time", epiece.Time);
					param.put("Speed", epiece.Speed);
					param.put("Slope", epiece.Slope);
					param.put("HeartRate", epiece.HeartRate);
					param.put("Distance", epiece.Distance);
					param.put("Calorie", epiece.Calorie);

					iout.println("***addExercisePiece param=" + param.toString());

					HttpPost post = new HttpPost(URL);
					StringEntity entity = new StringEntity(param.toString(),
							"UTF-8");
					entity.setContentType("application/json");
					post.setEntity(entity);
					HttpClient client = new DefaultHttpClient();

					HttpResponse httpResponse = client.execute(post);
					String json = EntityUtils.toString(httpResponse.getEntity());

					JSONObject jall = new JSONObject(json);

					if (jall.getString("status").equalsIgnoreCase("ok")) {
						bOK = true;
					}
				} catch (Exception e) {

				}
			}
		};

		httpThread.start();
		try {
			httpThread.join();
		} catch (Exception e) {
		}

		iout.println("***addExercisePiece end bOK=" + bOK);

		return bOK;
	}

	/**
	 * Shared result slot for both getExercisePiece variants.
	 */
	public static List<ExercisePiece> list = null;

	/**
	 * Fetches a user's exercise records with GET /exercise/find and returns one ExercisePiece per
	 * element of "result". The list is null if the status is not "ok" or an exception happens
	 * before the list is created. An empty "result" array gives an empty list.
	 */
	public static List<ExercisePiece> getExercisePiece(final int userid,
			final int year, final int month, final int day) {

		list = null;
		Thread httpThread = new Thread() {
			public void run() {
				try {
					String URL;
					// A day of 0 selects the whole month, sent as a BeginDate and EndDate pair.
					// For month 2 of a leap year EndDate ends in "-02-29"; for month 4 it ends in
					// "-04-30".
					if (day == 0) {

						String bDate = String
								.format("%04d-%02d-01", year, month);
						String eDate = String
								.format("%04d-%02d-%02d", year, month, new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH));
						URL = processURL + "/exercise/find?" + "BeginDate="
								+ bDate + "&EndDate=" + eDate + "&UserId="
								+ userid;

					} else {
						// For a single day only BeginDate is sent; the server decides how far the
						// range extends.
						String bDate = String.format("%04d-%02d-%02d", year,
								month, day);
						URL = processURL + "/exercise/find?" + "BeginDate="
								+ bDate + "&UserId=" + userid;
					}

					iout.println("getExercisePiece " + URL);

					HttpClient httpclient = new DefaultHttpClient();
					HttpGet request = new HttpGet(URL);
					request.addHeader("Accept", "text/json");
					HttpResponse response = httpclient.execute(request);

					String json = EntityUtils.toString(response.getEntity(),
							"UTF-8");

					JSONObject jall = new JSONObject(json);

					if (jall.getString("status").equalsIgnoreCase("ok")) {
						// Assigned before the loop, so an exception partway through leaves the
						// pieces added so far in the returned list.
						list = new ArrayList<ExercisePiece>();
						JSONArray jpieces = jall.getJSONArray("result");
						for (int i = 0; i < jpieces.length(); i++) {
							ExercisePiece ep = new ExercisePiece();
							JSONObject jpiece = jpieces.optJSONObject(i);

							ep.ID = jpiece.getInt("UserId");
							ep.Date = utility.stringToDateL(jpiece.getString("Date"));
							ep.IndexInSection = jpiece.getInt("IndexInSection");
							ep.Time =  jpiece.getLong("Time");
							ep.Speed = jpiece.getLong("Speed");
							ep.Slope = jpiece.getInt("Slope");
							ep.HeartRate = jpiece.getInt("HeartRate");
							ep.Distance =  jpiece.getDouble("Distance");
							ep.Calorie =   jpiece.getLong("Calorie");

							list.add(ep);
						}
					}
				} catch (Exception e) {
				}
			}
		};

		httpThread.start();
		try {
			httpThread.join();
		} catch (Exception e) {
		}

		iout.println("***getExercisePiece end list=" + list);

		return list;

	}

	/**
	 * Sends the same request as getExercisePiece. For a single day it returns the same per-record
	 * list. For a whole month it merges the records into one entry per day, holding the summed
	 * Time, Distance and Calorie; the other fields keep their defaults.
	 */
	public static List<ExercisePiece> getExercisePiece2(final int userid,
			final int year, final int month, final int day) {

		list = null;
		Thread httpThread = new Thread() {
			public void run() {
				try {
					String URL;
					if (day == 0) {

						String bDate = String
								.format("%04d-%02d-01", year, month);
						String eDate = String
								.format("%04d-%02d-%02d", year, month, new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH));
						URL = processURL + "/exercise/find?" + "BeginDate="
								+ bDate + "&EndDate=" + eDate + "&UserId="
								+ userid;

					} else {
						String bDate = String.format("%04d-%02d-%02d", year,
								month, day);
						URL = processURL + "/exercise/find?" + "BeginDate="
								+ bDate + "&UserId=" + userid;
					}

					iout.println("getExercisePiece " + URL);

					HttpClient httpclient = new DefaultHttpClient();
					HttpGet request = new HttpGet(URL);
					request.addHeader("Accept", "text/json");
					HttpResponse response = httpclient.execute(request);

					String json = EntityUtils.toString(response.getEntity(),
							"UTF-8");

					JSONObject jall = new JSONObject(json);

					if (jall.getString("status").equalsIgnoreCase("ok")) {
						list = new ArrayList<ExercisePiece>();
						JSONArray jpieces = jall.getJSONArray("result");
						if (day==0) {// whole month: sum up the pieces day by day
							int totalTime =0;
							double totalDistance = 0;
							double totalCalorie =0;

							Date date = new Date();
							// Placeholder only; the ep == null test starts the first group
							// whatever this date is.
							date.setDate(0);
							ExercisePiece ep = null;
							for (int i = 0; i < jpieces.length(); i++) {
								JSONObject jpiece = jpieces.optJSONObject(i);
								Date dd = utility.stringToDateL(jpiece.getString("Date"));
								iout.println("i="+i+" dd="+jpiece.getString("Date")+" date="+utility.dateToStringL(date));
								// A new group starts whenever the day of month differs from the
								// previous record's day, so only records of the same day that are
								// adjacent in the response are merged. For example, days 3, 3, 5
								// yield two entries: day 3 with the first two summed, and day 5.
								if (ep == null || dd.getDate() != date.getDate()){
									// On the first record ep is still null and there is no
									// finished group to store.
									if (i>0){

										ep.Date =  date;
										ep.Time =   totalTime;

										ep.Distance =  totalDistance;

										ep.Calorie =    totalCalorie;
										list.add(ep);

										totalTime =0;
										totalDistance = 0;
										totalCalorie =0;
									}
									// A group's Date is the full date and time of its first
									// record.
									date =  dd;
									ep = new ExercisePiece();
								}

								// The compound assignment narrows each long Time into the int
								// total.
								totalTime += jpiece.getLong("Time");
								totalDistance += jpiece.getDouble("Distance");
								totalCalorie +=   jpiece.getLong("Calorie");

							}
							// Stores the last open group; ep stays null only when "result" is
							// empty, which yields an empty list.
							if (ep != null) {
								ep.Date = date;
								ep.Time = totalTime;
								ep.Distance = totalDistance;
								ep.Calorie = totalCalorie;
								list.add(ep);
							}

						}
						else {

							for (int i = 0; i < jpieces.length(); i++) {
								ExercisePiece ep = new ExercisePiece();
								JSONObject jpiece = jpieces.optJSONObject(i);

								ep.ID = jpiece.getInt("UserId");
								ep.Date = utility.stringToDateL(jpiece.getString("Date"));
								ep.IndexInSection = jpiece.getInt("IndexInSection");
								ep.Time =  jpiece.getLong("Time");
								ep.Speed = jpiece.getLong("Speed");
								ep.Slope = jpiece.getInt("Slope");
								ep.HeartRate = jpiece.getInt("HeartRate");
								ep.Distance =  jpiece.getDouble("Distance");
								ep.Calorie =   jpiece.getLong("Calorie");

								list.add(ep);
							}

						}
					}
				} catch (Exception e) {
				}


			}
		};

		httpThread.start();
		try {
			httpThread.join();
		} catch (Exception e) {
		}

		iout.println("***getExercisePiece end*");
		if (list != null) {
			for (int x = 0; x < list.size(); x++){
				ExercisePiece ep = list.get(x);
				iout.println("list  date="+utility.dateToStringL(ep.Date));

			}
		}

		return list;
	}

	/**
	 * Fetches the server time with GET /time and parses it from the "result" object with
	 * utility.stringToDateS. Because sTime is not reset first, a failure returns whatever the
	 * field already held.
	 */
	public static Date getTime() {

		Thread httpThread = new Thread() {
			public void run() {
				try {

					String URL = processURL + "/time";

					iout.println("getTime " + URL);

					HttpClient httpclient = new DefaultHttpClient();
					HttpGet request = new HttpGet(URL);
					request.addHeader("Accept", "text/json");
					HttpResponse response = httpclient.execute(request);

					String json = EntityUtils.toString(response.getEntity(),
							"UTF-8");

					JSONObject jall = new JSONObject(json);

					if (jall.getString("status").equalsIgnoreCase("ok")) {

						JSONObject jtime = jall.getJSONObject("result");
						sTime =  utility.stringToDateS(jtime.getString("Birthday"));



					}
				} catch (Exception e) {

				}

			}
		};

		httpThread.start();
		try {
			httpThread.join();
		} catch (Exception e) {
		}

		return sTime;

	}

	public static String fURL = null;

	/**
	 * Lists files with GET /system/filelist for the given id and URL-encoded name. Among the
	 * returned strings it keeps the last one that contains fname as a substring. For example, with
	 * entries "a/x.apk" and "b/x.apk" and fname "x.apk", the result is "b/x.apk".
	 */
	public static String getFileURL(final int id, final String name, final String fname) {

		Thread httpThread = new Thread() {
			public void run() {
				try {

			        // Set before any work in the try block, so the method returns "" whenever no
			        // entry matches or the request fails.
			        fURL = "";

					String URL = processURL + "/system/filelist?UserId="+id+"&Name="+URLEncoder.encode(name, "UTF-8");

					iout.println("getFileURL " + URL);

					HttpClient httpclient = new DefaultHttpClient();
					HttpGet request = new HttpGet(URL);
					request.addHeader("Accept", "text/json");
					HttpResponse response = httpclient.execute(request);

					String json = EntityUtils.toString(response.getEntity(),
							"UTF-8");

					JSONObject jall = new JSONObject(json);

					if (jall.getString("status").equalsIgnoreCase("ok")) {

						JSONArray jurls = jall.getJSONArray("result");
						iout.println("getFileURL lenth="+jurls.length());
						for (int i = 0; i < jurls.length(); i++) {
							String nurl = jurls.getString(i);
							iout.println("getFileURL ["+i+"] = "+nurl);
							if (nurl.contains(fname))
								HttpRequest.fURL = nurl;
						}
					}
				} catch (Exception e) {

				}
			}
		};

		httpThread.start();
		try {
			httpThread.join();
		} catch (Exception e) {
		}

		return fURL;

	}


	/**
	 * Builds the URL locally, with no request, by appending fname unencoded to the uploads path;
	 * id and name are not read.
	 */
	public static String getFileURL2(final int id, final String name, final String fname) {

		String URL = processURL + "/authpuppy/web/uploads/"+fname;

		iout.println("getFileURL2 " + URL);
		return URL;

	}

	/**
	 * Sample response bodies using the status/result envelope that the request methods check.
	 */
	private static final String tpc = "{\"status\":\"ok\",\"result\":[{\"UserId\":1,\"Date\":\"2013-8-12 12:00:00\",\"Time\":10,\"Speed\":39,\"Slope\":32,\"HeartRate\":32,\"Distance\":34.2,\"Calorie\":44},{\"UserId\":2,\"Date\":\"2013-8-12 12:00:00\",\"Time\":11,\"Speed\":32,\"Slope\":4,\"HeartRate\":46,\"Distance\":32.2,\"Calorie\":435},{...}]}";

	private static final String tuser = "{\"status\":\"ok\",\"result\":{\"Id\":1,\"Name\":\"户名B\",\"NickName\":\"昵称A\",\"Birthday\":\"2013-7-24\",\"Sex\":0,\"Height\":50,\"Weight\":7,\"Score\":1,\"Level\":1,\"Scene\":1,\"Permition\":9,\"Mode\":2,\"Memo\":\"Memo\",\"CoachProgram\":3,\"MachineSpeed\":3,\"MachineSlope\":3,\"MachineFan\":1,\"HeartRate\":3,\"CalorieOfPlan\":4,\"TotalDistance\":4,\"TotalTime\":33,\"TotalCalorie\":34}}";

	/**
	 * Returns 0 without sending anything.
	 */
	public static int btscale_add(String username, ArrayList<btscale> list,
			int size) {

		return 0;
	}

	/**
	 * Always returns a new empty list; username is not read.
	 */
	public static ArrayList<btscale> btscale_list(String username) {

		ArrayList<btscale> list = new ArrayList<btscale>();

		return list;
	}

}
