/*
 * Declares the Retrofit endpoints the app calls; each method returns an unexecuted Call that the
 * caller must execute or enqueue. Every method except login takes the whole Authorization header
 * value as a plain string, which SessionManager.getBearerToken builds as "Bearer " plus the stored
 * token. Paths have no leading slash, so Retrofit appends them to the base URL's path rather than
 * to the host root. checkExam alone sends form-encoded fields and targets a .php path, while the
 * other POST methods send a Map as the request body.
 */
package com.renmebex.verify.internal.api;

import com.renmebex.verify.internal.models.ExamCheckResponse;
import com.renmebex.verify.internal.models.ExamMonitorResponse;
import com.renmebex.verify.internal.models.ExternalApprovalsResponse;
import com.renmebex.verify.internal.models.GenericResponse;
import com.renmebex.verify.internal.models.LoginRequest;
import com.renmebex.verify.internal.models.LoginResponse;
import com.renmebex.verify.internal.models.ProfileResponse;
import com.renmebex.verify.internal.models.RequestListResponse;
import com.renmebex.verify.internal.models.ScanHistoryResponse;
import com.renmebex.verify.internal.models.VerifyResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {

    // ── Auth ──
    @POST("auth/login")
    Call<LoginResponse> login(@Body LoginRequest body);

    /**
     * Logout sends only the header, with no body.
     */
    @POST("auth/logout")
    Call<GenericResponse> logout(@Header("Authorization") String bearer);

    /**
     * Returns the signed-in user's profile and needs no arguments beyond the header.
     */
    @GET("auth/me")
    Call<ProfileResponse> getProfile(@Header("Authorization") String bearer);

    // ── QR & Manual Verification ──
    @POST("verify/qr")
    Call<VerifyResponse> verifyQR(@Header("Authorization") String bearer, @Body Map<String, String> body);

    /**
     * Posts to verify/document rather than verify/qr, but returns the same VerifyResponse shape as
     * verifyQR.
     */
    @POST("verify/document")
    Call<VerifyResponse> verifyByCode(@Header("Authorization") String bearer, @Body Map<String, String> body);

    // ── Scan History ──
    @GET("internal/scan-history")
    Call<ScanHistoryResponse> getScanHistory(@Header("Authorization") String bearer);

    // ── Pending Requests ──
    @GET("requests/pending")
    Call<RequestListResponse> getPendingRequests(@Header("Authorization") String bearer);

    /**
     * The int id replaces {id} in the path, so an id of 12 posts to requests/12/respond.
     */
    @POST("requests/{id}/respond")
    Call<GenericResponse> respondToRequest(
            @Header("Authorization") String bearer,
            @Path("id") int id,
            @Body Map<String, String> body);

    // ── Revocation ──
    @GET("revoke/check")
    Call<GenericResponse> checkRevocation(
            @Header("Authorization") String bearer,
            @Query("code") String code);

    /**
     * The id is substituted into the path in the same way as respondToRequest, giving revoke/7 for
     * an id of 7.
     */
    @POST("revoke/{id}")
    Call<GenericResponse> revokeDocument(
            @Header("Authorization") String bearer,
            @Path("id") int id,
            @Body Map<String, String> body);

    // ── Exam Check ──
    @FormUrlEncoded
    @POST("check_exam.php")
    Call<ExamCheckResponse> checkExam(
            @Header("Authorization") String bearer,
            @FieldMap Map<String, String> body);

    // ── Exam Monitor ──
    @GET("internal/exam-monitor")
    Call<ExamMonitorResponse> getExamMonitor(
            @Header("Authorization") String bearer,
            @Query("date") String date);

    // ── External Org Approval Requests ──
    @GET("internal/approvals")
    Call<ExternalApprovalsResponse> getExternalApprovals(
            @Header("Authorization") String bearer);

    /**
     * The path uses the singular "approval" plus the id, while the list endpoint above uses
     * "approvals".
     */
    @POST("internal/approval/{id}")
    Call<GenericResponse> respondExternalApproval(
            @Header("Authorization") String bearer,
            @Path("id") int id,
            @Body Map<String, String> body);
}
