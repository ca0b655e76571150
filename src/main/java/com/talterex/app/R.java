package com.talterex.app;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int primary = 0x7f0502fa;
        public static int primary_dark = 0x7f0502fb;
        public static int white = 0x7f050312;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_background = 0x7f0700a5;
        public static int ic_launcher_foreground = 0x7f0700a6;
    }

    public static final class id {
        private id() {}

        public static int activateButton = 0x7f080045;
        public static int activationGroup = 0x7f080046;
        public static int adminStatusText = 0x7f08004b;
        public static int callButton = 0x7f080069;
        public static int callShopButton = 0x7f08006b;
        public static int codeInput = 0x7f08007f;
        public static int consentCheckBox = 0x7f080083;
        public static int customerNameText = 0x7f080091;
        public static int dashboardError = 0x7f080094;
        public static int dashboardGroup = 0x7f080095;
        public static int dashboardLoading = 0x7f080096;
        public static int deviceModelText = 0x7f0800a3;
        public static int downPaymentText = 0x7f0800ac;
        public static int enableAdminButton = 0x7f0800bf;
        public static int errorText = 0x7f0800c4;
        public static int firebaseWarning = 0x7f0800ce;
        public static int formGroup = 0x7f0800d8;
        public static int installmentDue = 0x7f0800f6;
        public static int installmentPaymentMeta = 0x7f0800f7;
        public static int installmentStatus = 0x7f0800f8;
        public static int installmentTitle = 0x7f0800f9;
        public static int installmentsContainer = 0x7f0800fa;
        public static int languageBnButton = 0x7f080102;
        public static int languageEnButton = 0x7f080103;
        public static int managementStatusText = 0x7f08010f;
        public static int nextInstallmentText = 0x7f080155;
        public static int paidAmountText = 0x7f080173;
        public static int planStatusText = 0x7f08017f;
        public static int refreshDashboardButton = 0x7f080188;
        public static int releaseStatusText = 0x7f080189;
        public static int remainingAmountText = 0x7f08018a;
        public static int shopContactText = 0x7f0801ac;
        public static int shopNameText = 0x7f0801ad;
        public static int totalPriceText = 0x7f0801f7;
        public static int whatsappShopButton = 0x7f080213;
    }

    public static final class layout {
        private layout() {}

        public static int activity_lock = 0x7f0b001c;
        public static int activity_main = 0x7f0b001d;
        public static int item_portal_installment = 0x7f0b0030;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;
    }

    public static final class string {
        private string() {}

        public static int activate = 0x7f10001b;
        public static int activation_code_hint = 0x7f10001c;
        public static int activation_code_step = 0x7f10001d;
        public static int activation_disclosure = 0x7f10001e;
        public static int activation_success = 0x7f10001f;
        public static int app_name = 0x7f100021;
        public static int call_shop = 0x7f100030;
        public static int consent_text = 0x7f100047;
        public static int contact_shop = 0x7f100048;
        public static int customer_dashboard_title = 0x7f100049;
        public static int dashboard_load_error = 0x7f10004a;
        public static int device_admin_disable_warning = 0x7f10004b;
        public static int device_admin_enabled = 0x7f10004c;
        public static int device_admin_explanation = 0x7f10004d;
        public static int device_label = 0x7f10004e;
        public static int down_payment_label = 0x7f10004f;
        public static int due_amount_line = 0x7f100050;
        public static int emi_alarm_channel_name = 0x7f100051;
        public static int emi_alarm_message = 0x7f100052;
        public static int emi_alarm_title = 0x7f100053;
        public static int emi_summary = 0x7f100054;
        public static int enable_admin_step = 0x7f100055;
        public static int error_activation_failed = 0x7f100057;
        public static int error_consent_required = 0x7f100058;
        public static int error_firebase_required = 0x7f100059;
        public static int error_invalid_code = 0x7f10005b;
        public static int error_no_device_token = 0x7f10005c;
        public static int error_server_connection = 0x7f10005d;
        public static int firebase_warning = 0x7f100062;
        public static int installment_number = 0x7f100065;
        public static int installment_schedule = 0x7f100066;
        public static int language_bangla = 0x7f100068;
        public static int language_english = 0x7f100069;
        public static int locating_channel_name = 0x7f10006a;
        public static int locating_message = 0x7f10006b;
        public static int locating_title = 0x7f10006c;
        public static int locked_message = 0x7f10006d;
        public static int locked_title = 0x7f10006e;
        public static int management_active = 0x7f10007f;
        public static int management_locked = 0x7f100080;
        public static int management_pending = 0x7f100081;
        public static int next_installment_label = 0x7f1000d6;
        public static int no_installment_plan = 0x7f1000d7;
        public static int no_pending_installment = 0x7f1000d8;
        public static int overdue = 0x7f1000d9;
        public static int paid = 0x7f1000da;
        public static int paid_amount_label = 0x7f1000db;
        public static int payment_meta = 0x7f1000e1;
        public static int pending = 0x7f1000e2;
        public static int plan_active = 0x7f1000e3;
        public static int plan_completed = 0x7f1000e4;
        public static int plan_defaulted = 0x7f1000e5;
        public static int plan_status_label = 0x7f1000e6;
        public static int power_setup_allow = 0x7f1000e7;
        public static int power_setup_later = 0x7f1000e8;
        public static int power_setup_message = 0x7f1000e9;
        public static int power_setup_title = 0x7f1000ea;
        public static int privacy_consent_body = 0x7f1000eb;
        public static int privacy_consent_title = 0x7f1000ec;
        public static int provisioning_cancel = 0x7f1000ed;
        public static int provisioning_continue = 0x7f1000ee;
        public static int provisioning_disclosure = 0x7f1000ef;
        public static int provisioning_not_owner = 0x7f1000f0;
        public static int provisioning_policy_failed = 0x7f1000f1;
        public static int provisioning_title = 0x7f1000f2;
        public static int refresh = 0x7f1000f3;
        public static int release_complete = 0x7f1000f4;
        public static int release_managed = 0x7f1000f5;
        public static int release_pending = 0x7f1000f6;
        public static int release_ready = 0x7f1000f7;
        public static int release_status = 0x7f1000f8;
        public static int remaining_amount_label = 0x7f1000f9;
        public static int shop_contact_unavailable = 0x7f1000fe;
        public static int shop_label = 0x7f1000ff;
        public static int status_admin_inactive = 0x7f100102;
        public static int status_device_admin = 0x7f100104;
        public static int status_device_owner = 0x7f100105;
        public static int total_price_label = 0x7f100106;
        public static int transaction_ref_suffix = 0x7f100107;
        public static int whatsapp_shop = 0x7f100108;
    }

    public static final class style {
        private style() {}

        public static int Theme_TalteRex = 0x7f110274;
        public static int Theme_TalteRex_Lock = 0x7f110275;
    }

    public static final class xml {
        private xml() {}

        public static int device_admin_receiver = 0x7f130000;
    }
}
