/*
 * Declares the school app's server endpoints as a Retrofit interface, one method per call, with
 * paths resolved against the client's base URL. Each method returns a Call that the caller runs
 * and whose body is parsed into the named response class. Login and OTP send no token. Password
 * change authenticates with a Cookie header, and every other endpoint takes the stored token in
 * the Authorization header. Screens build request bodies as string maps, and endpoints typed
 * Call<Void> discard the reply body, so callers can judge them only by HTTP status.
 */
package info.solritra.markazuzzaitunah.API;

import com.google.gson.JsonObject;

import info.solritra.markazuzzaitunah.Attendance.AttendanceResponse;
import info.solritra.markazuzzaitunah.Auth.LoginResponse;
import info.solritra.markazuzzaitunah.Auth.OTPResponse;
import info.solritra.markazuzzaitunah.Complain.ComplainListResponse;
import info.solritra.markazuzzaitunah.Complain.ComplainStoreResponse;
import info.solritra.markazuzzaitunah.Dinlipi.HifzDinlipiResponse;
import info.solritra.markazuzzaitunah.Dinlipi.NajeraDinlipiResponse;
import info.solritra.markazuzzaitunah.Helpers.SessionClassSectionSubjectResponse;
import info.solritra.markazuzzaitunah.Helpers.StudentResponse;
import info.solritra.markazuzzaitunah.NoticeBoard.NoticeResponse;
import info.solritra.markazuzzaitunah.PaymentHistory.PaymentHistoryDetailsResponse;
import info.solritra.markazuzzaitunah.PaymentHistory.PaymentHistoryResponse;
import info.solritra.markazuzzaitunah.Result.ResultListResponse;
import info.solritra.markazuzzaitunah.StudentReport.StudentReportResponse;
import info.solritra.markazuzzaitunah.Teacher.VirtualDiary.TeacherStoreVirtualDiaryResponse;
import info.solritra.markazuzzaitunah.UpcomingPayments.UpcomingPaymentResponse;
import info.solritra.markazuzzaitunah.User.UserResponse;
import info.solritra.markazuzzaitunah.VirtualDiary.VirtualDiaryResponse;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface ApiService {
    /**
     * Sends the credentials map as the request body without any token, because the caller has none
     * yet; the LoginResponse is what the rest of the interface depends on for its Authorization
     * value.
     */
    @Headers("Accept: application/json")
    @POST("login")
    Call<LoginResponse> loginUser(@Body HashMap<String, String> loginData);

    /**
     * Sends the username as a query parameter, e.g. ?username=abc, with no Authorization header,
     * since it runs before the user has a token.
     */
    @GET("otp_send")
    @Headers("Accept: application/json")
    Call<OTPResponse> sendUserId(@Query("username") String username);

    /**
     * The only endpoint that authenticates with a Cookie header instead of Authorization, so the
     * caller must pass the whole cookie string. The reply stays a raw JsonObject for the caller to
     * read.
     */
    @Headers("Accept: application/json")
    @POST("change/auth/password")
    Call<JsonObject> resetPassword(
            @Header("Cookie") String sessionCookie,
            @Body HashMap<String, String> data
    );

    /**
     * The caller passes the token exactly as it goes into the Authorization header; no prefix is
     * added here.
     */
    @GET("user_profile")
    @Headers("Accept: application/json")
    Call<UserResponse> getUser(@Header("Authorization") String authHeader);

    /**
     * Multipart request with the student's and the guardian's picture. Retrofit leaves a null part
     * out, so either picture can be sent alone.
     */
    @Multipart
    @POST("student_profile_update")
    Call<JsonObject> updateProfile(
            @Header("Authorization") String authToken,
            @Part MultipartBody.Part profilePicture,
            @Part MultipartBody.Part guardianProfilePicture
    );

    /**
     * Typed Void, so any reply body is dropped and the caller can only check whether the status
     * code was successful.
     */
    @Headers("Accept: application/json")
    @POST("logout")
    Call<Void> logoutUser(@Header("Authorization") String authHeader);

    /**
     * The limit is fixed in the path, so this asks notice_list for three notices; getNotices below
     * hits the same endpoint with no limit.
     */
    @GET("notice_list?take=3")
    @Headers("Accept: application/json")
    Call<NoticeResponse> getNoticesThree(@Header("Authorization") String authHeader);

    @GET("notice_list")
    @Headers("Accept: application/json")
    Call<NoticeResponse> getNotices(@Header("Authorization") String authHeader);

    /**
     * The month string goes into the query as given; AttendanceActivity passes it in yyyy-MM form.
     */
    @GET("student_monthly_attendance")
    @Headers("Accept: application/json")
    Call<AttendanceResponse> getMonthlyAttendance(@Header("Authorization") String authHeader, @Query("month") String month);

    @GET("student_complains")
    @Headers("Accept: application/json")
    Call<ComplainListResponse> getComplainList(@Header("Authorization") String authHeader);

    @Headers("Accept: application/json")
    @POST("student_complain_store")
    Call<ComplainStoreResponse> storeComplain(@Header("Authorization") String authHeader, @Body HashMap<String, String> complainData);

    /**
     * Takes a single day as the date query parameter and returns that day's Nazera report for the
     * student the token belongs to.
     */
    @GET("student_nazera_dinlipi_report")
    @Headers("Accept: application/json")
    Call<NajeraDinlipiResponse> getNajeraDinlipiReport(@Header("Authorization") String authHeader, @Query("date") String date);

    /**
     * Same date-based query as the Nazera report but against the Hifz endpoint and response type.
     */
    @GET("student_hifz_dinlipi_report")
    @Headers("Accept: application/json")
    Call<HifzDinlipiResponse> getHifzDinlipiReport(@Header("Authorization") String authHeader, @Query("date") String date);

    /**
     * Fetches the session, class, section and subject options, whose ids feed the int parameters
     * of getStudentList.
     */
    @GET("get_session_class_section_subject")
    @Headers("Accept: application/json")
    Call<SessionClassSectionSubjectResponse> getSessionClassSectionSubject(@Header("Authorization") String authHeader);

    /**
     * The three int ids are written into the query string as decimal text, e.g.
     * session_id=3&class_id=7&section_id=1.
     */
    @GET("get_student")
    @Headers("Accept: application/json")
    Call<StudentResponse> getStudentList(
            @Header("Authorization") String authHeader,
            @Query("session_id") int sessionId,
            @Query("class_id") int classId,
            @Query("section_id") int sectionId
    );

    /**
     * Posts the attendance map as the body. Being Void, success is known only from the status
     * code.
     */
    @POST("attendanceEntry")
    @Headers("Accept: application/json")
    Call<Void> attendanceEntry(
            @Header("Authorization") String authHeader,
            @Body Map<String, String> attendanceData
    );


    /**
     * Posts the monthly Nazera fields as a string map; the reply body is discarded.
     */
    @POST("nazera_monthly_info_update")
    @Headers("Accept: application/json")
    Call<Void> submitNajeraMonthlyInfo(
            @Header("Authorization") String authHeader,
            @Body Map<String, String> nazeraMonthlyInfoUpdateBody
    );

    /**
     * Posts the monthly Sobina entry; as with the other Void submits, errors show only as a
     * non-2xx status.
     */
    @POST("monthly_sobina_entry")
    @Headers("Accept: application/json")
    Call<Void> submitMonthlySobinaReport(
            @Header("Authorization") String authHeader,
            @Body Map<String, String> monthlySobinaEntryBody
    );


    /**
     * Returns the report list for the token's user and takes no filter parameters.
     */
    @GET("student_reports")
    @Headers("Accept: application/json")
    Call<StudentReportResponse> getStudentReports(
            @Header("Authorization") String authHeader
    );

    /**
     * Posts one Nazera daily entry as a string map and ignores the reply body.
     */
    @POST("nazera_dinlipi_entry")
    @Headers("Accept: application/json")
    Call<Void> submitNajeraDinlipiEntry(
            @Header("Authorization") String authHeader,
            @Body Map<String, String> nazeraDinlipiEntryBody
    );

    /**
     * Posts a student report entry; the generic map name leaves the keys to the caller.
     */
    @POST("student_report_entry")
    @Headers("Accept: application/json")
    Call<Void> submitStudentReport(
            @Header("Authorization") String authHeader,
            @Body Map<String, String> requestBody
    );

    /**
     * Posts one Hifz daily entry; the reply body is discarded like the other Void submits.
     */
    @POST("hifz_dinlipi_entry")
    @Headers("Accept: application/json")
    Call<Void> hifzDinlipiEntry(
            @Header("Authorization") String authHeader,
            @Body Map<String, String> hifzDinlipiEntryBody
    );

    /**
     * Reads the diary for one day given as the date query parameter.
     */
    @GET("show_student_diary")
    @Headers("Accept: application/json")
    Call<VirtualDiaryResponse> getVirtualDiary(
            @Header("Authorization") String authHeader,
            @Query("date") String date
    );

    /**
     * Filters upcoming payments by the month query string as the caller formats it.
     */
    @GET("student_upcoming_payment")
    @Headers("Accept: application/json")
    Call<UpcomingPaymentResponse> getUpcomingPayments(
            @Header("Authorization") String authHeader,
            @Query("month") String month
    );

    /**
     * Returns the payment list for the token's user; its invoice ids feed
     * getPaymentHistoryDetails.
     */
    @GET("student_payment_list")
    @Headers("Accept: application/json")
    Call<PaymentHistoryResponse> getPaymentHistory(
            @Header("Authorization") String authHeader
    );

    /**
     * invoice_id is sent as a string, so the caller passes the id in the form the list gave it.
     */
    @GET("student_payment_details")
    @Headers("Accept: application/json")
    Call<PaymentHistoryDetailsResponse> getPaymentHistoryDetails(
            @Header("Authorization") String authHeader,
            @Query("invoice_id") String invoiceId
    );

    /**
     * Returns admissions that have results, scoped by the token only.
     */
    @GET("all_admission_for_result")
    @Headers("Accept: application/json")
    Call<ResultListResponse> getResults(
            @Header("Authorization") String authHeader
    );

    /**
     * Unlike the other teacher entry posts, this one parses the reply into a typed response, so
     * the caller can read the stored diary result.
     */
    @Headers("Accept: application/json")
    @POST("teacher_store_virtual_diary")
    Call<TeacherStoreVirtualDiaryResponse> teacherStoreVirtualDiary(
            @Header("Authorization") String authHeader,
            @Body Map<String, String> diaryData
    );


}
