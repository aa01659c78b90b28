package com.renmebex.verify.internal;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int black = 0x7f050021;
        public static int divider = 0x7f050063;
        public static int gold = 0x7f050068;
        public static int gold_deep = 0x7f050069;
        public static int gold_light = 0x7f05006a;
        public static int green = 0x7f05006b;
        public static int green_bg = 0x7f05006c;
        public static int grey_bg = 0x7f05006d;
        public static int grey_text = 0x7f05006e;
        public static int maroon = 0x7f050221;
        public static int muted_on_navy = 0x7f0502fd;
        public static int navy = 0x7f0502fe;
        public static int navy_bright = 0x7f0502ff;
        public static int navy_dark = 0x7f050300;
        public static int navy_soft = 0x7f050301;
        public static int orange = 0x7f050304;
        public static int orange_bg = 0x7f050305;
        public static int red = 0x7f05030e;
        public static int red_bg = 0x7f05030f;
        public static int scanner_overlay = 0x7f050312;
        public static int transparent = 0x7f05031f;
        public static int white = 0x7f050320;
    }

    public static final class drawable {
        private drawable() {}
        public static int bg_white_circle = 0x7f07007a;
        public static int card_background = 0x7f070083;
        public static int ic_launcher_background = 0x7f0700a2;
        public static int ic_launcher_foreground = 0x7f0700a3;
        public static int ic_person_placeholder = 0x7f0700ab;
        public static int ic_university_logo_background = 0x7f0700ad;
        public static int university_logo = 0x7f0700f8;
    }

    public static final class id {
        private id() {}
        public static int bannerLayout = 0x7f080059;
        public static int barcodeScanner = 0x7f08005a;
        public static int btnApprove = 0x7f080066;
        public static int btnBack = 0x7f080067;
        public static int btnCheckManual = 0x7f080068;
        public static int btnDashboard = 0x7f080069;
        public static int btnDownloadApk = 0x7f08006a;
        public static int btnLogin = 0x7f08006b;
        public static int btnLogout = 0x7f08006c;
        public static int btnRefresh = 0x7f08006d;
        public static int btnReject = 0x7f08006e;
        public static int btnReview = 0x7f08006f;
        public static int btnRevoke = 0x7f080070;
        public static int btnScanAgain = 0x7f080071;
        public static int btnVerifyManual = 0x7f080072;
        public static int cardApprovals = 0x7f080077;
        public static int cardExam = 0x7f080078;
        public static int cardFlag = 0x7f080079;
        public static int cardProfile = 0x7f08007a;
        public static int cardRequests = 0x7f08007b;
        public static int cardRevoke = 0x7f08007c;
        public static int cardScanDocument = 0x7f08007d;
        public static int cardScanExam = 0x7f08007e;
        public static int cardScanHistory = 0x7f08007f;
        public static int cardStudent = 0x7f080080;
        public static int etDocCode = 0x7f0800ce;
        public static int etManualCode = 0x7f0800cf;
        public static int etPassword = 0x7f0800d0;
        public static int etReason = 0x7f0800d1;
        public static int etRegNumber = 0x7f0800d2;
        public static int etStaffNote = 0x7f0800d3;
        public static int etUsername = 0x7f0800d4;
        public static int ivSplashLogo = 0x7f080108;
        public static int ivStudentPhoto = 0x7f080109;
        public static int layoutAcademicSummary = 0x7f08010e;
        public static int layoutContent = 0x7f08010f;
        public static int layoutSemesters = 0x7f080110;
        public static int progressBar = 0x7f08018c;
        public static int rvRequests = 0x7f08019a;
        public static int tvCgpa = 0x7f080206;
        public static int tvClassification = 0x7f080207;
        public static int tvCourseCode = 0x7f080208;
        public static int tvCourseName = 0x7f080209;
        public static int tvDocCode = 0x7f08020a;
        public static int tvDocStatus = 0x7f08020b;
        public static int tvDocType = 0x7f08020c;
        public static int tvDuration = 0x7f08020d;
        public static int tvEmpty = 0x7f08020e;
        public static int tvError = 0x7f08020f;
        public static int tvExamTime = 0x7f080210;
        public static int tvFaculty = 0x7f080211;
        public static int tvFlagReason = 0x7f080212;
        public static int tvIssueDate = 0x7f080213;
        public static int tvName = 0x7f080214;
        public static int tvOrgName = 0x7f080215;
        public static int tvProgram = 0x7f080216;
        public static int tvPurpose = 0x7f080217;
        public static int tvResultIcon = 0x7f080218;
        public static int tvResultMessage = 0x7f080219;
        public static int tvResultTitle = 0x7f08021a;
        public static int tvRole = 0x7f08021b;
        public static int tvScanStatus = 0x7f08021c;
        public static int tvSplashName = 0x7f08021d;
        public static int tvSplashTagline = 0x7f08021e;
        public static int tvStatus = 0x7f08021f;
        public static int tvStudentName = 0x7f080220;
        public static int tvStudentProgram = 0x7f080221;
        public static int tvStudentReg = 0x7f080222;
        public static int tvSubmittedAt = 0x7f080223;
        public static int tvTitle = 0x7f080224;
        public static int tvTotalCredits = 0x7f080225;
        public static int tvTranscriptNumber = 0x7f080226;
        public static int tvVenue = 0x7f080227;
        public static int tvWelcome = 0x7f080228;
        public static int tvYear = 0x7f080229;
    }

    public static final class layout {
        private layout() {}
        public static int activity_dashboard = 0x7f0b001c;
        public static int activity_document_result = 0x7f0b001d;
        public static int activity_exam_result = 0x7f0b001e;
        public static int activity_internal_list = 0x7f0b001f;
        public static int activity_login = 0x7f0b0020;
        public static int activity_request_detail = 0x7f0b0021;
        public static int activity_revoke_document = 0x7f0b0022;
        public static int activity_scan_document = 0x7f0b0023;
        public static int activity_scan_exam_card = 0x7f0b0024;
        public static int activity_splash = 0x7f0b0025;
        public static int activity_verification_requests = 0x7f0b0026;
        public static int item_request = 0x7f0b0037;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;
        public static int ic_university_logo = 0x7f0d0002;
        public static int ic_university_logo_foreground = 0x7f0d0003;
        public static int ic_university_logo_round = 0x7f0d0004;
        public static int university_logo = 0x7f0d0005;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f10001c;
        public static int authentic = 0x7f10001f;
        public static int dashboard_title = 0x7f10003c;
        public static int eligible = 0x7f10003e;
        public static int error_login = 0x7f100041;
        public static int error_network = 0x7f100042;
        public static int exam_result = 0x7f100043;
        public static int gcm_defaultSenderId = 0x7f100048;
        public static int google_api_key = 0x7f100049;
        public static int google_app_id = 0x7f10004a;
        public static int google_crash_reporting_api_key = 0x7f10004b;
        public static int google_storage_bucket = 0x7f10004c;
        public static int loading = 0x7f100059;
        public static int logging_in = 0x7f10005a;
        public static int login_button = 0x7f10005b;
        public static int login_subtitle = 0x7f10005c;
        public static int login_title = 0x7f10005d;
        public static int logout = 0x7f10005e;
        public static int not_authentic = 0x7f1000c3;
        public static int not_eligible = 0x7f1000c4;
        public static int password_hint = 0x7f1000c5;
        public static int project_id = 0x7f1000cb;
        public static int scan_again = 0x7f1000cc;
        public static int scan_document = 0x7f1000cd;
        public static int scan_exam_card = 0x7f1000ce;
        public static int username_hint = 0x7f1000d6;
        public static int verification_result = 0x7f1000d7;
    }

    public static final class style {
        private style() {}
        public static int Theme_UnikVerify = 0x7f110271;
    }

    public static final class xml {
        private xml() {}
        public static int backup_rules = 0x7f130000;
        public static int data_extraction_rules = 0x7f130001;
    }
}
