/*
 * Defines string keys that name fields inside submitted form data, along with readable form
 * titles. Most field keys are built by joining three or four pieces: a form root such as
 * "/Job_Form/", a group segment ending in "/", optionally a repeat-group segment, and a field
 * name. Each block pairs a spaced title with an underscored root and then lists the keys of that
 * form's groups. Several group segments and field names recur under different roots, and only the
 * root keeps the full paths distinct. Every value is a constant expression, so the compiler folds
 * each concatenation into one string.
 */
package com.syrelio.mpilot_sf.constants;

/**
 * Holds only public static final String fields and has no methods or state. Each initializer is a
 * constant expression, so Java folds the concatenation at compile time and inlines the resulting
 * text into any class that reads it. Editing a value here therefore takes effect only in classes
 * that are recompiled against the new version.
 */
public class FormConstants {

    //===============================Breakdown Maintenance Form===============================
    public static final String BREAKDOWN_MAINTENANCE = "Breakdown Maintenance";
    /**
     * Root segment for every breakdown-maintenance path. Its leading and trailing slashes let it
     * be joined directly to a group segment, so the expressions below add no separators. The title
     * above uses the same words with a space where this root has an underscore.
     */
    public static final String BREAKDOWN_MAINTENANCE_FORM = "/Breakdown_Maintenance/";
    /**
     * Group segment for this form's header fields. Its trailing slash keeps the group and field
     * names apart in the joined keys. Without it, the site_name key would end in
     * "bd_maintenance_chk_accesssite_name".
     */
    public static final String BREAKDOWN_MAINTENANCE_FORM_G1 = "bd_maintenance_chk_access/";
    /**
     * Evaluated left to right as root, then group, then field: "/Breakdown_Maintenance/" +
     * "bd_maintenance_chk_access/" + "site_name" gives
     * "/Breakdown_Maintenance/bd_maintenance_chk_access/site_name". The other keys in this group
     * differ only in the final segment.
     */
    public static final String BREAKDOWN_MAINTENANCE_FORM_G1_SITE_NAME = BREAKDOWN_MAINTENANCE_FORM + BREAKDOWN_MAINTENANCE_FORM_G1 + "site_name";
    public static final String BREAKDOWN_MAINTENANCE_FORM_G1_SITE_ID = BREAKDOWN_MAINTENANCE_FORM + BREAKDOWN_MAINTENANCE_FORM_G1 + "site_id";
    /**
     * The field "imei" equals the bare IMEI key declared later in the class but is written as a
     * separate literal, so the two do not change together if either is edited.
     */
    public static final String BREAKDOWN_MAINTENANCE_FORM_G1_IMEI = BREAKDOWN_MAINTENANCE_FORM + BREAKDOWN_MAINTENANCE_FORM_G1 + "imei";
    /**
     * Field segment "fsr_no"; the same final segment appears under most roots in this class, and
     * only the preceding root and group make each full path distinct.
     */
    public static final String BREAKDOWN_MAINTENANCE_FORM_G1_FSR = BREAKDOWN_MAINTENANCE_FORM + BREAKDOWN_MAINTENANCE_FORM_G1 + "fsr_no";
    /**
     * Activity type lives in the "act_type" field here and in most other header groups.
     */
    public static final String BREAKDOWN_MAINTENANCE_FORM_G1_ACTIVITY_TYPE = BREAKDOWN_MAINTENANCE_FORM + BREAKDOWN_MAINTENANCE_FORM_G1 + "act_type";
    /**
     * Ends in "ts", the same text as the shared TIMESTAMP key; like the imei field, the literal is
     * repeated rather than referenced.
     */
    public static final String BREAKDOWN_MAINTENANCE_FORM_G1_TIMESTAMP = BREAKDOWN_MAINTENANCE_FORM + BREAKDOWN_MAINTENANCE_FORM_G1 + "ts";


    //===============================Preventive Maintenance Form===============================
    public static final String PREVENTIVE_MAINTENANCE = "Preventive Maintenance";
    /**
     * Root for the preventive-maintenance paths, placed after its title, which follows the
     * title-then-root order used by most blocks here.
     */
    public static final String PREVENTIVE_MAINTENANCE_FORM = "/Preventive_Maintenance/";
    /**
     * First of two groups in this form. Both groups hang off the same root, so their full paths
     * share the "/Preventive_Maintenance/" prefix and differ from the group segment onward.
     */
    public static final String PREVENTIVE_MAINTENANCE_FORM_DG = "dg_maintenance_grp_1/";
    /**
     * Gives "/Preventive_Maintenance/dg_maintenance_grp_1/site_id". Declaration order within a
     * block has no effect, because each constant is evaluated on its own.
     */
    public static final String PREVENTIVE_MAINTENANCE_FORM_DG_SITE_ID = PREVENTIVE_MAINTENANCE_FORM + PREVENTIVE_MAINTENANCE_FORM_DG + "site_id";
    public static final String PREVENTIVE_MAINTENANCE_FORM_DG_SITE_NAME = PREVENTIVE_MAINTENANCE_FORM + PREVENTIVE_MAINTENANCE_FORM_DG + "site_name";
    /**
     * Technician fields in this group carry a group-specific name, "dg_grp_technician_name". They
     * stay distinct from the remarks group's technician fields even apart from the differing group
     * segment.
     */
    public static final String PREVENTIVE_MAINTENANCE_FORM_DG_TECHNICIAN_NAME = PREVENTIVE_MAINTENANCE_FORM + PREVENTIVE_MAINTENANCE_FORM_DG + "dg_grp_technician_name";
    public static final String PREVENTIVE_MAINTENANCE_FORM_DG_TECHNICIAN_MOBILE_NO = PREVENTIVE_MAINTENANCE_FORM + PREVENTIVE_MAINTENANCE_FORM_DG + "dg_grp_technician_mobile_no";
    /**
     * The timestamp, imei, activity type and fsr_no keys follow the same three-part pattern as the
     * other forms; only the root and group segments change.
     */
    public static final String PREVENTIVE_MAINTENANCE_FORM_DG_TIMESTAMP = PREVENTIVE_MAINTENANCE_FORM + PREVENTIVE_MAINTENANCE_FORM_DG + "ts";
    public static final String PREVENTIVE_MAINTENANCE_FORM_DG_IMEI = PREVENTIVE_MAINTENANCE_FORM + PREVENTIVE_MAINTENANCE_FORM_DG + "imei";
    public static final String PREVENTIVE_MAINTENANCE_FORM_DG_ACTIVITY_TYPE = PREVENTIVE_MAINTENANCE_FORM + PREVENTIVE_MAINTENANCE_FORM_DG + "act_type";
    public static final String PREVENTIVE_MAINTENANCE_FORM_DG_FSR = PREVENTIVE_MAINTENANCE_FORM + PREVENTIVE_MAINTENANCE_FORM_DG + "fsr_no";
    /**
     * Second group of this form. Its keys read like
     * "/Preventive_Maintenance/other_observation_remarks_grp/other_remarks_technician_name".
     */
    public static final String PREVENTIVE_MAINTENANCE_FORM_OTHERS_GROUP = "other_observation_remarks_grp/";
    public static final String PREVENTIVE_MAINTENANCE_FORM_OTHERS_GROUP_TECHNICIAN_NAME = PREVENTIVE_MAINTENANCE_FORM + PREVENTIVE_MAINTENANCE_FORM_OTHERS_GROUP + "other_remarks_technician_name";
    public static final String PREVENTIVE_MAINTENANCE_FORM_OTHERS_GROUP_TECHNICIAN_MOBILE_NO = PREVENTIVE_MAINTENANCE_FORM + PREVENTIVE_MAINTENANCE_FORM_OTHERS_GROUP + "other_remarks_technician_mobile_no";
    /**
     * The field name "technician_sign_dt_tm" ends in "_dt_tm"; this class stores only the key
     * string and applies no format to the value it addresses.
     */
    public static final String PREVENTIVE_MAINTENANCE_FORM_OTHERS_GROUP_TECHNICIAN_SIGN_DATE_TIME = PREVENTIVE_MAINTENANCE_FORM + PREVENTIVE_MAINTENANCE_FORM_OTHERS_GROUP + "technician_sign_dt_tm";


    //===============================Site Visit Checklist============================
    public static final String EURONET_SITE_VISIT_FORM_NAME = "/Site_Visit_Checklist/";
    /**
     * Group segment for the compliance fields. It is joined to the root declared just above, and
     * this form's title is declared last in the block.
     */
    public static final String EURONET_SITE_VISIT_FORM_G1 = "grp_compliance_related/";
    /**
     * Resolves to "/Site_Visit_Checklist/grp_compliance_related/fsr_no". The next five keys reuse
     * that prefix with act_type, ts, imei, site_id and site_name.
     */
    public static final String EURONET_SITE_VISIT_G1_FSR = EURONET_SITE_VISIT_FORM_NAME + EURONET_SITE_VISIT_FORM_G1 + "fsr_no";
    public static final String EURONET_SITE_VISIT_G1_ACTIVITY_TYPE = EURONET_SITE_VISIT_FORM_NAME + EURONET_SITE_VISIT_FORM_G1 + "act_type";
    public static final String EURONET_SITE_VISIT_G1_TIMESTAMP = EURONET_SITE_VISIT_FORM_NAME + EURONET_SITE_VISIT_FORM_G1 + "ts";
    public static final String EURONET_SITE_VISIT_G1_IMEI = EURONET_SITE_VISIT_FORM_NAME + EURONET_SITE_VISIT_FORM_G1 + "imei";
    public static final String EURONET_SITE_VISIT_G1_SITE_ID = EURONET_SITE_VISIT_FORM_NAME + EURONET_SITE_VISIT_FORM_G1 + "site_id";
    public static final String EURONET_SITE_VISIT_G1_SITE_NAME = EURONET_SITE_VISIT_FORM_NAME + EURONET_SITE_VISIT_FORM_G1 + "site_name";
    /**
     * Second group. The value "other_details/" is also the group segment of the three PM
     * checklists and the three breakdown forms further down. Those keys join it to different
     * roots, so no full path coincides with these.
     */
    public static final String EURONET_SITE_VISIT_FORM_GROUP_OTHER_DETAILS = "other_details/";
    /**
     * Gives "/Site_Visit_Checklist/other_details/bank_officer_sign_dt". This sign field ends in
     * "_dt" with no "_tm", unlike several sign fields elsewhere.
     */
    public static final String EURONET_SITE_VISIT_GROUP_OTHER_DETAILS_BANK_OFFICE_SIGN_DT = EURONET_SITE_VISIT_FORM_NAME + EURONET_SITE_VISIT_FORM_GROUP_OTHER_DETAILS + "bank_officer_sign_dt";
    /**
     * Officer name key under the same other_details group as the sign date above.
     */
    public static final String EURONET_SITE_VISIT_GROUP_OTHER_DETAILS_BANK_OFFICER_NAME = EURONET_SITE_VISIT_FORM_NAME + EURONET_SITE_VISIT_FORM_GROUP_OTHER_DETAILS + "bank_officer_name";
    /**
     * Display title written with spaces; the path root for the same form uses underscores and
     * surrounding slashes.
     */
    public static final String EURONET_SITE_VISIT_CHECKLIST = "Site Visit Checklist";


    //===============================Feedback From===============================
    public static final String FEEDBACK_FORM = "Feedback Form";
    /**
     * Root for the generic feedback form; its title is on the line above.
     */
    public static final String FEEDBACK_FORM_NAME = "/Feedback_Form/";
    /**
     * The group text "feedback_frm/" also serves as the third group of the trade-in, RSO and
     * product-delivery feedback forms. Their distinct roots keep the paths apart.
     */
    public static final String FEEDBACK_FORM_G1 = "feedback_frm/";
    /**
     * Task id key "/Feedback_Form/feedback_frm/tid". The place and route keys below end in "pid"
     * and "rid", the same texts as the bare PLACE_ID and ROUTE_ID keys, but written as literals.
     */
    public static final String FEEDBACK_FORM_G1_TASK_ID = FEEDBACK_FORM_NAME + FEEDBACK_FORM_G1 + "tid";
    public static final String FEEDBACK_FORM_G1_IMEI = FEEDBACK_FORM_NAME + FEEDBACK_FORM_G1 + "imei";
    public static final String FEEDBACK_FORM_G1_PLACE_ID = FEEDBACK_FORM_NAME + FEEDBACK_FORM_G1 + "pid";
    public static final String FEEDBACK_FORM_G1_ROUTE_ID = FEEDBACK_FORM_NAME + FEEDBACK_FORM_G1 + "rid";
    /**
     * This form stores the customer name under "cust_name". The trade-in, verification, RSO and
     * product-delivery constants named CUSTOMER_NAME resolve to "recipient_name" instead, so each
     * form must be read with its own key.
     */
    public static final String FEEDBACK_FORM_G1_CUSTOMER_NAME = FEEDBACK_FORM_NAME + FEEDBACK_FORM_G1 + "cust_name";
    public static final String FEEDBACK_FORM_G1_TIMESTAMP = FEEDBACK_FORM_NAME + FEEDBACK_FORM_G1 + "ts";
    /**
     * Titles of three more feedback forms sit here with the generic one. Each matches its path
     * root declared later once spaces become underscores, e.g. "Trade In Feedback Form" and
     * "/Trade_In_Feedback_Form/".
     */
    public static final String FEEDBACK_FORM_TRADE_IN = "Trade In Feedback Form";
    public static final String FEEDBACK_FORM_DELIVERY_POINT = "Product Delivery Feedback Form";
    public static final String FEEDBACK_FORM_RSO = "RSO Feedback Form";

    //===============================Trade In Feedback Form===============================
    public static final String TRADE_IN_FEEDBACK_FORM_NAME = "/Trade_In_Feedback_Form/";
    //Item ordered
    public static final String TRADE_IN_FEEDBACK_FORM_G1 = "grp_prod_count/";
    /**
     * Ordered item count, "/Trade_In_Feedback_Form/grp_prod_count/no_of_prods". The key fixes only
     * the path, not the type of value stored there.
     */
    public static final String TRADE_IN_FEEDBACK_FORM_G1_NO_OF_ITEMS = TRADE_IN_FEEDBACK_FORM_NAME + TRADE_IN_FEEDBACK_FORM_G1 + "no_of_prods";
    /**
     * The pick-up count shares the "grp_prod_count/" group with the ordered count, so both keys
     * differ only in the last segment.
     */
    public static final String TRADE_IN_FEEDBACK_FORM_G1_NO_OF_PICK_UP_ITEMS = TRADE_IN_FEEDBACK_FORM_NAME + TRADE_IN_FEEDBACK_FORM_G1 + "no_of_pick_prods";
    //Items delivered
    public static final String TRADE_IN_FEEDBACK_FORM_G2 = "prod_imgs_repeat_dialog/";
    /**
     * Repeat group nested inside the dialog group. Keys in this part join four pieces: root,
     * dialog, repeat group and field, which puts them one level deeper than the header keys.
     */
    public static final String TRADE_IN_FEEDBACK_FORM_G2_REPEAT = "grp_prod_imgs_repeat/";
    /**
     * Resolves to
     * "/Trade_In_Feedback_Form/prod_imgs_repeat_dialog/grp_prod_imgs_repeat/prod_name". The path
     * carries no index, so it names the field and not any particular repetition of it.
     */
    public static final String TRADE_IN_FEEDBACK_FORM_G2_ITEM_NAMES = TRADE_IN_FEEDBACK_FORM_NAME + TRADE_IN_FEEDBACK_FORM_G2 + TRADE_IN_FEEDBACK_FORM_G2_REPEAT + "prod_name";
    /**
     * Item id within the same repeat group, ending in "prod_id".
     */
    public static final String TRADE_IN_FEEDBACK_FORM_G2_ITEM_ID = TRADE_IN_FEEDBACK_FORM_NAME + TRADE_IN_FEEDBACK_FORM_G2 + TRADE_IN_FEEDBACK_FORM_G2_REPEAT + "prod_id";
    /**
     * Status within the repeat group is "prod_status", a different field from "product_status" in
     * the third group.
     */
    public static final String TRADE_IN_FEEDBACK_FORM_G2_ITEM_STATUS = TRADE_IN_FEEDBACK_FORM_NAME + TRADE_IN_FEEDBACK_FORM_G2 + TRADE_IN_FEEDBACK_FORM_G2_REPEAT + "prod_status";
    /**
     * "delivery_point_name" appears here inside the repeat group and again as a plain field of the
     * third group. The two keys differ in their middle segments.
     */
    public static final String TRADE_IN_FEEDBACK_FORM_G2_DELIVERY_POINT_NAME = TRADE_IN_FEEDBACK_FORM_NAME + TRADE_IN_FEEDBACK_FORM_G2 + TRADE_IN_FEEDBACK_FORM_G2_REPEAT + "delivery_point_name";

    //Items Pick up
    public static final String TRADE_IN_FEEDBACK_FORM_G2_PICK_UP = "prod_pick_up_imgs_repeat_dialog/";
    /**
     * Inner repeat group for picked-up items, paired with the pick-up dialog segment declared just
     * above. In this class it appears only in the four keys that follow.
     */
    public static final String TRADE_IN_FEEDBACK_FORM_G2_REPEAT_PICK_UP = "grp_prod_pick_up_imgs_repeat/";
    /**
     * Pick-up keys mirror the delivered-item keys, but every segment after the root differs. For
     * example, field "prod_pick_up_name" replaces "prod_name", so the two sets never share a path.
     */
    public static final String TRADE_IN_FEEDBACK_FORM_G2_PICK_UP_ITEM_NAMES = TRADE_IN_FEEDBACK_FORM_NAME + TRADE_IN_FEEDBACK_FORM_G2_PICK_UP + TRADE_IN_FEEDBACK_FORM_G2_REPEAT_PICK_UP + "prod_pick_up_name";
    public static final String TRADE_IN_FEEDBACK_FORM_G2_PICK_UP_ITEM_ID = TRADE_IN_FEEDBACK_FORM_NAME + TRADE_IN_FEEDBACK_FORM_G2_PICK_UP + TRADE_IN_FEEDBACK_FORM_G2_REPEAT_PICK_UP + "prod_pick_up_id";
    public static final String TRADE_IN_FEEDBACK_FORM_G2_PICK_UP_ITEM_STATUS = TRADE_IN_FEEDBACK_FORM_NAME + TRADE_IN_FEEDBACK_FORM_G2_PICK_UP + TRADE_IN_FEEDBACK_FORM_G2_REPEAT_PICK_UP + "prod_pick_up_status";
    /**
     * Field "delivery_point_name_pick_up" keeps the pick-up delivery point separate from the
     * delivered items' delivery point.
     */
    public static final String TRADE_IN_FEEDBACK_FORM_G2_PICK_UP_DELIVERY_POINT_NAME = TRADE_IN_FEEDBACK_FORM_NAME + TRADE_IN_FEEDBACK_FORM_G2_PICK_UP + TRADE_IN_FEEDBACK_FORM_G2_REPEAT_PICK_UP + "delivery_point_name_pick_up";

    /**
     * Third group, with the same text as the generic feedback form's group but joined here to the
     * trade-in root.
     */
    public static final String TRADE_IN_FEEDBACK_FORM_G3 = "feedback_frm/";
    /**
     * Gives "/Trade_In_Feedback_Form/feedback_frm/tid".
     */
    public static final String TRADE_IN_FEEDBACK_FORM_G3_TASK_ID = TRADE_IN_FEEDBACK_FORM_NAME + TRADE_IN_FEEDBACK_FORM_G3 + "tid";
    public static final String TRADE_IN_FEEDBACK_FORM_G3_IMEI = TRADE_IN_FEEDBACK_FORM_NAME + TRADE_IN_FEEDBACK_FORM_G3 + "imei";
    public static final String TRADE_IN_FEEDBACK_FORM_G3_PLACE_ID = TRADE_IN_FEEDBACK_FORM_NAME + TRADE_IN_FEEDBACK_FORM_G3 + "pid";
    public static final String TRADE_IN_FEEDBACK_FORM_G3_ROUTE_ID = TRADE_IN_FEEDBACK_FORM_NAME + TRADE_IN_FEEDBACK_FORM_G3 + "rid";
    /**
     * Named CUSTOMER_NAME, but the joined key ends in "recipient_name":
     * "/Trade_In_Feedback_Form/feedback_frm/recipient_name".
     */
    public static final String TRADE_IN_FEEDBACK_FORM_G3_CUSTOMER_NAME = TRADE_IN_FEEDBACK_FORM_NAME + TRADE_IN_FEEDBACK_FORM_G3 + "recipient_name";
    /**
     * "product_status" is a plain field of the third group, separate from "prod_status" inside the
     * repeat group.
     */
    public static final String TRADE_IN_FEEDBACK_FORM_G3_PRODUCT_STATUS = TRADE_IN_FEEDBACK_FORM_NAME + TRADE_IN_FEEDBACK_FORM_G3 + "product_status";
    public static final String TRADE_IN_FEEDBACK_FORM_G3_DELIVERY_POINT_NAME = TRADE_IN_FEEDBACK_FORM_NAME + TRADE_IN_FEEDBACK_FORM_G3 + "delivery_point_name";
    /**
     * Written with the literal "ts". The RSO and product-delivery forms later build the matching
     * key from TIMESTAMP instead.
     */
    public static final String TRADE_IN_FEEDBACK_FORM_G3_TIMESTAMP = TRADE_IN_FEEDBACK_FORM_NAME + TRADE_IN_FEEDBACK_FORM_G3 + "ts";

    //===============================Verification Form===============================
    public static final String VERIFICATION_FORM_NAME = "/Verification_Form/";
    //Item ordered
    public static final String VERIFICATION_FORM_G1 = "grp_prod_count/";
    /**
     * Verification item count, "/Verification_Form/grp_prod_count/no_of_prods". The form title
     * follows on the next line rather than before the root.
     */
    public static final String VERIFICATION_FORM_G1_NO_OF_ITEMS = VERIFICATION_FORM_NAME + VERIFICATION_FORM_G1 + "no_of_prods";
    /**
     * Display title for the form whose root is "/Verification_Form/".
     */
    public static final String VERIFICATION_FORM = "Verification Form";

    //Items delivered
    public static final String VERIFICATION_FORM_G2 = "prod_imgs_repeat_dialog/";
    /**
     * Repeat group for verification items. The keys below join root, dialog, repeat group and
     * field, as in the trade-in form.
     */
    public static final String VERIFICATION_FORM_G2_REPEAT = "grp_prod_imgs_repeat/";
    public static final String VERIFICATION_FORM_G2_ITEM_ID = VERIFICATION_FORM_NAME + VERIFICATION_FORM_G2 + VERIFICATION_FORM_G2_REPEAT + "prod_id";
    /**
     * Among the blocks of this class, "order_id" exists only in the verification repeat group.
     */
    public static final String VERIFICATION_FORM_G2_ORDER_ID = VERIFICATION_FORM_NAME + VERIFICATION_FORM_G2 + VERIFICATION_FORM_G2_REPEAT + "order_id";
    public static final String VERIFICATION_FORM_G2_ITEM_NAMES = VERIFICATION_FORM_NAME + VERIFICATION_FORM_G2 + VERIFICATION_FORM_G2_REPEAT + "prod_name";
    public static final String VERIFICATION_FORM_G2_ITEM_STATUS = VERIFICATION_FORM_NAME + VERIFICATION_FORM_G2 + VERIFICATION_FORM_G2_REPEAT + "prod_status";
    /**
     * The picked-up count sits inside the repeat group, as
     * "/Verification_Form/prod_imgs_repeat_dialog/grp_prod_imgs_repeat/no_of_prods_pick_up",
     * whereas the trade-in form keeps its pick-up count in the top count group.
     */
    public static final String VERIFICATION_FORM_G2_NO_OF_ITEMS_PICKED_UP = VERIFICATION_FORM_NAME + VERIFICATION_FORM_G2 + VERIFICATION_FORM_G2_REPEAT + "no_of_prods_pick_up";

    /**
     * The third group here is "verification_frm/", not "feedback_frm/", so its keys read
     * "/Verification_Form/verification_frm/tid" and so on.
     */
    public static final String VERIFICATION_FORM_G3 = "verification_frm/";
    public static final String VERIFICATION_FORM_G3_TASK_ID = VERIFICATION_FORM_NAME + VERIFICATION_FORM_G3 + "tid";
    public static final String VERIFICATION_FORM_G3_IMEI = VERIFICATION_FORM_NAME + VERIFICATION_FORM_G3 + "imei";
    public static final String VERIFICATION_FORM_G3_PLACE_ID = VERIFICATION_FORM_NAME + VERIFICATION_FORM_G3 + "pid";
    public static final String VERIFICATION_FORM_G3_ROUTE_ID = VERIFICATION_FORM_NAME + VERIFICATION_FORM_G3 + "rid";
    /**
     * CUSTOMER_NAME again resolves to a "recipient_name" field.
     */
    public static final String VERIFICATION_FORM_G3_CUSTOMER_NAME = VERIFICATION_FORM_NAME + VERIFICATION_FORM_G3 + "recipient_name";
    public static final String VERIFICATION_FORM_G3_TIMESTAMP = VERIFICATION_FORM_NAME + VERIFICATION_FORM_G3 + "ts";


    //===============================Job Form===============================
    public static final String JOB_FORM_NAME = "/Job_Form/";
    /**
     * Job form group holding four keys (task id, imei, ts and bpid), e.g.
     * "/Job_Form/job_frm/bpid".
     */
    public static final String JOB_FORM_G1 = "job_frm/";
    public static final String JOB_FORM_G1_TASK_ID = JOB_FORM_NAME + JOB_FORM_G1 + "tid";
    public static final String JOB_FORM_G1_IMEI = JOB_FORM_NAME + JOB_FORM_G1 + "imei";
    public static final String JOB_FORM_G1_TIMESTAMP = JOB_FORM_NAME + JOB_FORM_G1 + "ts";
    /**
     * The field "bpid" occurs only in this block.
     */
    public static final String JOB_FORM_G1_BPID = JOB_FORM_NAME + JOB_FORM_G1 + "bpid";

    /**
     * Title of the job form, declared after its paths.
     */
    public static final String JOB_FORM = "Job Form";


    //===============================Issues Form===============================
    public static final String ISSUES_FORM_NAME = "/Issues/";
    /**
     * Header group of the issues form; a signature group follows further down under the same root.
     */
    public static final String ISSUES_FORM_G1 = "issues_frm/";
    public static final String ISSUES_FORM_G1_TIMESTAMP = ISSUES_FORM_NAME + ISSUES_FORM_G1 + "ts";
    /**
     * The USER_ID constant resolves to "/Issues/issues_frm/created_by"; the constant name does not
     * enter the path.
     */
    public static final String ISSUES_FORM_G1_USER_ID = ISSUES_FORM_NAME + ISSUES_FORM_G1 + "created_by";
    public static final String ISSUES_FORM_G1_IMEI = ISSUES_FORM_NAME + ISSUES_FORM_G1 + "imei";
    /**
     * This form addresses its site by "atm_id" and "atm_name" rather than the site_id and
     * site_name fields used by most other blocks.
     */
    public static final String ISSUES_FORM_G1_ATM_ID = ISSUES_FORM_NAME + ISSUES_FORM_G1 + "atm_id";
    public static final String ISSUES_FORM_G1_ATM_NAME = ISSUES_FORM_NAME + ISSUES_FORM_G1 + "atm_name";

    /**
     * Signature group; its single key below is "/Issues/sign_grp/reporter_name".
     */
    public static final String ISSUES_FORM_G3 = "sign_grp/";
    public static final String ISSUES_FORM_G3_REPORTER_NAME = ISSUES_FORM_NAME + ISSUES_FORM_G3 + "reporter_name";

    /**
     * Title for the issues form. Its root "/Issues/" is this one word between slashes.
     */
    public static final String ISSUES = "Issues";

    /**
     * Bare keys with no root or group: single field names rather than paths. "imei", "ts", "pid"
     * and "rid" equal the final segments of many path constants above. In this class, however,
     * only the RSO and product-delivery timestamp keys are actually built from one of them,
     * TIMESTAMP.
     */
    public static final String IMEI = "imei";
    public static final String TIMESTAMP = "ts";
    /**
     * Location key "loc". No path constant in this class ends in this field.
     */
    public static final String LOCATION_DATA = "loc";
    /**
     * Capitalized and underscored, unlike the short lower-case keys around it. String equality in
     * Java is case-sensitive, so "transaction_id" would not match this value.
     */
    public static final String TRANSACTION_ID = "Transaction_Id";
    public static final String PLACE_ID = "pid";
    public static final String ROUTE_ID = "rid";

    /**
     * Language names as display strings; unlike the form keys, they contain no slashes.
     */
    public static final String LANGUAGE_ENGLISH = "English";
    public static final String LANGUAGE_HINDI = "Hindi";
    public static final String LANGUAGE_MARATHI = "Marathi";

    /**
     * Group segment for the channel PM site details. The keys below are complete literals that
     * already contain "/Channel_PM/site_details_grp/". They do not change if this constant or the
     * root further down is edited.
     */
    public static final String CHANNEL_PM_FORM_SITE_DETAILS_GROUP = "site_details_grp/";
    /**
     * Equal in value to CHANNEL_PM_FORM + CHANNEL_PM_FORM_SITE_DETAILS_GROUP + "act_type" but
     * written out whole. Any rename of the root or group must also be made inside these literals
     * to keep the values equal.
     */
    public static final String CHANNEL_PM_FORM_SITE_DETAILS_GROUP_ACTIVITY_TYPE = "/Channel_PM/site_details_grp/act_type";
    public static final String CHANNEL_PM_FORM_SITE_DETAILS_GROUP_SITE_ID = "/Channel_PM/site_details_grp/site_id";
    /**
     * "atm_id" and "fss_representative" join the usual site fields in this group.
     */
    public static final String CHANNEL_PM_FORM_SITE_DETAILS_GROUP_ATM_ID = "/Channel_PM/site_details_grp/atm_id";
    public static final String CHANNEL_PM_FORM_SITE_DETAILS_GROUP_SITE_NAME = "/Channel_PM/site_details_grp/site_name";
    public static final String CHANNEL_PM_FORM_SITE_DETAILS_GROUP_FSS_REPRESENTATIVE = "/Channel_PM/site_details_grp/fss_representative";
    public static final String CHANNEL_PM_FORM_SITE_DETAILS_GROUP_IMEI = "/Channel_PM/site_details_grp/imei";
    public static final String CHANNEL_PM_FORM_SITE_DETAILS_GROUP_FSR = "/Channel_PM/site_details_grp/fsr_no";
    /**
     * Timestamp key, spelled out in full as "/Channel_PM/site_details_grp/ts".
     */
    public static final String CHANNEL_PM_FORM_SITE_DETAILS_GROUP_TIMESTAMP = "/Channel_PM/site_details_grp/ts";

    /**
     * Second channel PM group. Its one key below is also a full literal,
     * "/Channel_PM/details_grp/sign_dt".
     */
    public static final String CHANNEL_PM_FORM_DETAILS_GROUP = "details_grp/";
    public static final String CHANNEL_PM_FORM_DETAILS_GROUP_SIGN_DATE_TIME = "/Channel_PM/details_grp/sign_dt";


    /**
     * Root for the channel PM form, declared after the keys that embed its text. Because those
     * keys are literals, the order has no effect on them.
     */
    public static final String CHANNEL_PM_FORM = "/Channel_PM/";
    /**
     * Title "Channel PM" with a space, matching the root's underscore.
     */
    public static final String CHANNEL_PM = "Channel PM";


    ///*************************START Site Survey*************************///
    public static final String SITE_SURVEY = "Site Survey";
    /**
     * Root for the site survey form; its single group follows.
     */
    public static final String SITE_SURVEY_FORM = "/Site_Survey/";

    /**
     * Group segment ending in "_1/". Keys are "/Site_Survey/site_survey_grp_1/" followed by the
     * field name.
     */
    public static final String SITE_SURVEY_FORM_G1 = "site_survey_grp_1/";
    /**
     * Gives "/Site_Survey/site_survey_grp_1/act_type".
     */
    public static final String SITE_SURVEY_FORM_G1_ACTIVITY_TYPE = SITE_SURVEY_FORM + SITE_SURVEY_FORM_G1 + "act_type";
    public static final String SITE_SURVEY_FORM_G1_SITE_ID = SITE_SURVEY_FORM + SITE_SURVEY_FORM_G1 + "site_id";
    public static final String SITE_SURVEY_FORM_G1_FSR = SITE_SURVEY_FORM + SITE_SURVEY_FORM_G1 + "fsr_no";
    public static final String SITE_SURVEY_FORM_G1_IMEI = SITE_SURVEY_FORM + SITE_SURVEY_FORM_G1 + "imei";
    public static final String SITE_SURVEY_FORM_G1_TIMESTAMP = SITE_SURVEY_FORM + SITE_SURVEY_FORM_G1 + "ts";

    /**
     * Two more fields of the same group, "name_fss_rr" and "contact_no", declared apart from the
     * common header keys.
     */
    public static final String SITE_SURVEY_FORM_G1_FSS_RR_NAME = SITE_SURVEY_FORM + SITE_SURVEY_FORM_G1 + "name_fss_rr";
    public static final String SITE_SURVEY_FORM_G1_CONTACT_NO = SITE_SURVEY_FORM + SITE_SURVEY_FORM_G1 + "contact_no";

    ///*************************It Audit*************************///
    public static final String AUDIT = "Audit";
    /**
     * Root of the audit form paths; the title just above is the single word "Audit".
     */
    public static final String AUDIT_FORM = "/Audit/";
    /**
     * Group text "site_details_grp/", the same as in the channel PM and site verification blocks;
     * only the root keeps the full keys distinct.
     */
    public static final String AUDIT_FORM_G1 = "site_details_grp/";
    public static final String AUDIT_FORM_G1_ACTIVITY_TYPE = AUDIT_FORM + AUDIT_FORM_G1 + "act_type";
    public static final String AUDIT_FORM_G1_SITE_ID = AUDIT_FORM + AUDIT_FORM_G1 + "site_id";
    /**
     * "site_displayable_id" is a separate field from "site_id"; both live in this group under
     * different keys.
     */
    public static final String AUDIT_FORM_G1_SITE_DISPLAYABLE_ID = AUDIT_FORM + AUDIT_FORM_G1 + "site_displayable_id";
    public static final String AUDIT_FORM_G1_ATM_ID = AUDIT_FORM + AUDIT_FORM_G1 + "atm_id";
    /**
     * ATM_NAME resolves to the "site_name" field: "/Audit/site_details_grp/site_name".
     */
    public static final String AUDIT_FORM_G1_ATM_NAME = AUDIT_FORM + AUDIT_FORM_G1 + "site_name";
    /**
     * FSS_RR_NAME resolves to "fss_representative", the same field name the channel PM group uses.
     * The site survey form calls the equivalent field "name_fss_rr".
     */
    public static final String AUDIT_FORM_G1_FSS_RR_NAME = AUDIT_FORM + AUDIT_FORM_G1 + "fss_representative";
    public static final String AUDIT_FORM_G1_IMEI = AUDIT_FORM + AUDIT_FORM_G1 + "imei";
    public static final String AUDIT_FORM_G1_FSR = AUDIT_FORM + AUDIT_FORM_G1 + "fsr_no";
    /**
     * Among the blocks of this class, the pincode, city and state fields occur only in this audit
     * group.
     */
    public static final String AUDIT_FORM_G1_PINCODE = AUDIT_FORM + AUDIT_FORM_G1 + "pincode";
    public static final String AUDIT_FORM_G1_CITY = AUDIT_FORM + AUDIT_FORM_G1 + "city";
    public static final String AUDIT_FORM_G1_STATE = AUDIT_FORM + AUDIT_FORM_G1 + "state";
    public static final String AUDIT_FORM_G1_TIMESTAMP = AUDIT_FORM + AUDIT_FORM_G1 + "ts";

    /**
     * Signature group "details_grp/", the same text as the channel PM second group; its key is
     * "/Audit/details_grp/sign_dt".
     */
    public static final String AUDIT_FORM_SIGN_GROUP = "details_grp/";
    public static final String AUDIT_FORM_SIGN_GROUP_SIGN_DATE = AUDIT_FORM + AUDIT_FORM_SIGN_GROUP + "sign_dt";

    ///*************************FSR*************************///

    public static final String POWERICA_PREVENTIVE = "Cummins FSR";
    /**
     * Root for the preventive FSR form; the title just above uses spaces in place of underscores.
     */
    public static final String POWERICA_FORM = "/Cummins_FSR/";

    /**
     * Customer details group. The breakdown FSR block below reuses this exact group value and
     * every field name, so the two forms differ only in their root.
     */
    public static final String POWERICA_FORM_CUSTOMER_DETAILS_GROUP = "cust_dtls_grp/";
    public static final String POWERICA_FORM_CUSTOMER_DETAILS_GROUP_ACTIVITY_TYPE = POWERICA_FORM + POWERICA_FORM_CUSTOMER_DETAILS_GROUP + "act_type";
    /**
     * Field "sr"; the full key is the root, "cust_dtls_grp/" and "sr" joined.
     */
    public static final String POWERICA_FORM_CUSTOMER_DETAILS_GROUP_S_R_NO = POWERICA_FORM + POWERICA_FORM_CUSTOMER_DETAILS_GROUP + "sr";
    public static final String POWERICA_FORM_CUSTOMER_DETAILS_GROUP_SITE_ID = POWERICA_FORM + POWERICA_FORM_CUSTOMER_DETAILS_GROUP + "site_id";
    /**
     * Dealer name and location use "dealership_name" and "location". CUSTOMER_NAME below resolves
     * to "site_name" and CUSTOMER_ADDRESS to "cust_addr".
     */
    public static final String POWERICA_FORM_CUSTOMER_DETAILS_GROUP_DEALERSHIP_NAME = POWERICA_FORM + POWERICA_FORM_CUSTOMER_DETAILS_GROUP + "dealership_name";
    public static final String POWERICA_FORM_CUSTOMER_DETAILS_GROUP_DEALER_LOCATION = POWERICA_FORM + POWERICA_FORM_CUSTOMER_DETAILS_GROUP + "location";
    public static final String POWERICA_FORM_CUSTOMER_DETAILS_GROUP_CUSTOMER_NAME = POWERICA_FORM + POWERICA_FORM_CUSTOMER_DETAILS_GROUP + "site_name";
    public static final String POWERICA_FORM_CUSTOMER_DETAILS_GROUP_CUSTOMER_ADDRESS = POWERICA_FORM + POWERICA_FORM_CUSTOMER_DETAILS_GROUP + "cust_addr";
    /**
     * This group has two time-related keys, "dt_tm" here and "ts" at its end; they are separate
     * fields with separate paths.
     */
    public static final String POWERICA_FORM_CUSTOMER_DETAILS_GROUP_DATE_TIME = POWERICA_FORM + POWERICA_FORM_CUSTOMER_DETAILS_GROUP + "dt_tm";
    public static final String POWERICA_FORM_CUSTOMER_DETAILS_GROUP_FSR_NO = POWERICA_FORM + POWERICA_FORM_CUSTOMER_DETAILS_GROUP + "fsr_no";
    public static final String POWERICA_FORM_CUSTOMER_DETAILS_GROUP_IMEI = POWERICA_FORM + POWERICA_FORM_CUSTOMER_DETAILS_GROUP + "imei";
    public static final String POWERICA_FORM_CUSTOMER_DETAILS_GROUP_TIMESTAMP = POWERICA_FORM + POWERICA_FORM_CUSTOMER_DETAILS_GROUP + "ts";


    /**
     * Complaint group with seven date-time keys, each ending in "_dt_tm". For example, the failure
     * key is the root + "cust_complaint_grp/" + "fail_dt_tm".
     */
    public static final String POWERICA_FORM_CUSTOMER_COMPLAINT_GROUP = "cust_complaint_grp/";
    public static final String POWERICA_FORM_CUSTOMER_COMPLAINT_GROUP_SERVICE_REQUIRED_DATE_TIME = POWERICA_FORM + POWERICA_FORM_CUSTOMER_COMPLAINT_GROUP + "service_rq_dt_tm";
    public static final String POWERICA_FORM_CUSTOMER_COMPLAINT_GROUP_SERVICE_REPRESENTATIVE_REACHED_DATE_TIME = POWERICA_FORM + POWERICA_FORM_CUSTOMER_COMPLAINT_GROUP + "service_representative_reached_dt_tm";
    public static final String POWERICA_FORM_CUSTOMER_COMPLAINT_GROUP_SERVICE_REPRESENTATIVE_DEPUTED_DATE_TIME = POWERICA_FORM + POWERICA_FORM_CUSTOMER_COMPLAINT_GROUP + "service_representative_deputed_dt_tm";
    /**
     * The commissioning key's field is "commissioning_dt_tm", shorter than the constant name; only
     * the string value forms the path.
     */
    public static final String POWERICA_FORM_CUSTOMER_COMPLAINT_GROUP_SERVICE_COMMISSIONING_COMPLETED_DATE_TIME = POWERICA_FORM + POWERICA_FORM_CUSTOMER_COMPLAINT_GROUP + "commissioning_dt_tm";
    public static final String POWERICA_FORM_CUSTOMER_COMPLAINT_GROUP_SERVICE_DIAGNOSIS_COMPLETED_DATE_TIME = POWERICA_FORM + POWERICA_FORM_CUSTOMER_COMPLAINT_GROUP + "diag_completed_dt_tm";
    public static final String POWERICA_FORM_CUSTOMER_COMPLAINT_GROUP_COMPLAINT_DATE_TIME = POWERICA_FORM + POWERICA_FORM_CUSTOMER_COMPLAINT_GROUP + "complaint_dt_tm";
    public static final String POWERICA_FORM_CUSTOMER_COMPLAINT_GROUP_FAILURE_DATE_TIME = POWERICA_FORM + POWERICA_FORM_CUSTOMER_COMPLAINT_GROUP + "fail_dt_tm";

    /**
     * Service representative group. Besides name and id number, it holds a "sign" field and its
     * "sign_dt_tm" time.
     */
    public static final String POWERICA_FORM_SERVICE_REPRESENTATIVE_DETAILS_GROUP = "service_representative_details_grp/";
    public static final String POWERICA_FORM_SERVICE_REPRESENTATIVE_DETAILS_GROUP_NAME = POWERICA_FORM + POWERICA_FORM_SERVICE_REPRESENTATIVE_DETAILS_GROUP + "name";
    public static final String POWERICA_FORM_SERVICE_REPRESENTATIVE_DETAILS_GROUP_ID_NO = POWERICA_FORM + POWERICA_FORM_SERVICE_REPRESENTATIVE_DETAILS_GROUP + "id_no";
    public static final String POWERICA_FORM_SERVICE_REPRESENTATIVE_DETAILS_GROUP_SIGN = POWERICA_FORM + POWERICA_FORM_SERVICE_REPRESENTATIVE_DETAILS_GROUP + "sign";
    public static final String POWERICA_FORM_SERVICE_REPRESENTATIVE_DETAILS_GROUP_SIGN_DATE_TIME = POWERICA_FORM + POWERICA_FORM_SERVICE_REPRESENTATIVE_DETAILS_GROUP + "sign_dt_tm";

    /**
     * Others group holding the customer's signature and its time, under "cust_sign" and
     * "cust_sign_dt_tm".
     */
    public static final String POWERICA_FORM_OTHERS_GROUP = "others_grp/";
    public static final String POWERICA_FORM_OTHERS_GROUP_CUSTOMER_SIGN = POWERICA_FORM + POWERICA_FORM_OTHERS_GROUP + "cust_sign";
    public static final String POWERICA_FORM_OTHERS_GROUP_CUSTOMER_SIGN_DATE_TIME = POWERICA_FORM + POWERICA_FORM_OTHERS_GROUP + "cust_sign_dt_tm";

    ///*************************Breakdown FSR*************************///
    public static final String POWERICA_BREAKDOWN = "Cummins Breakdown FSR";
    /**
     * Root for the breakdown FSR form. Every group and field below repeats the preventive FSR
     * block, so each key here differs from its counterpart only in this root.
     */
    public static final String POWERICA_BREAKDOWN_FORM = "/Cummins_Breakdown_FSR/";

    /**
     * Same group text as the preventive FSR customer details group.
     */
    public static final String POWERICA_BREAKDOWN_FORM_CUSTOMER_DETAILS_GROUP = "cust_dtls_grp/";
    public static final String POWERICA_BREAKDOWN_FORM_CUSTOMER_DETAILS_GROUP_ACTIVITY_TYPE = POWERICA_BREAKDOWN_FORM + POWERICA_BREAKDOWN_FORM_CUSTOMER_DETAILS_GROUP + "act_type";
    public static final String POWERICA_BREAKDOWN_FORM_CUSTOMER_DETAILS_GROUP_S_R_NO = POWERICA_BREAKDOWN_FORM + POWERICA_BREAKDOWN_FORM_CUSTOMER_DETAILS_GROUP + "sr";
    public static final String POWERICA_BREAKDOWN_FORM_CUSTOMER_DETAILS_GROUP_SITE_ID = POWERICA_BREAKDOWN_FORM + POWERICA_BREAKDOWN_FORM_CUSTOMER_DETAILS_GROUP + "site_id";
    public static final String POWERICA_BREAKDOWN_FORM_CUSTOMER_DETAILS_GROUP_DEALERSHIP_NAME = POWERICA_BREAKDOWN_FORM + POWERICA_BREAKDOWN_FORM_CUSTOMER_DETAILS_GROUP + "dealership_name";
    public static final String POWERICA_BREAKDOWN_FORM_CUSTOMER_DETAILS_GROUP_DEALER_LOCATION = POWERICA_BREAKDOWN_FORM + POWERICA_BREAKDOWN_FORM_CUSTOMER_DETAILS_GROUP + "location";
    /**
     * CUSTOMER_NAME resolves to "site_name", as in the preventive FSR block.
     */
    public static final String POWERICA_BREAKDOWN_FORM_CUSTOMER_DETAILS_GROUP_CUSTOMER_NAME = POWERICA_BREAKDOWN_FORM + POWERICA_BREAKDOWN_FORM_CUSTOMER_DETAILS_GROUP + "site_name";
    public static final String POWERICA_BREAKDOWN_FORM_CUSTOMER_DETAILS_GROUP_CUSTOMER_ADDRESS = POWERICA_BREAKDOWN_FORM + POWERICA_BREAKDOWN_FORM_CUSTOMER_DETAILS_GROUP + "cust_addr";
    public static final String POWERICA_BREAKDOWN_FORM_CUSTOMER_DETAILS_GROUP_DATE_TIME = POWERICA_BREAKDOWN_FORM + POWERICA_BREAKDOWN_FORM_CUSTOMER_DETAILS_GROUP + "dt_tm";
    public static final String POWERICA_BREAKDOWN_FORM_CUSTOMER_DETAILS_GROUP_FSR_NO = POWERICA_BREAKDOWN_FORM + POWERICA_BREAKDOWN_FORM_CUSTOMER_DETAILS_GROUP + "fsr_no";
    public static final String POWERICA_BREAKDOWN_FORM_CUSTOMER_DETAILS_GROUP_IMEI = POWERICA_BREAKDOWN_FORM + POWERICA_BREAKDOWN_FORM_CUSTOMER_DETAILS_GROUP + "imei";
    public static final String POWERICA_BREAKDOWN_FORM_CUSTOMER_DETAILS_GROUP_TIMESTAMP = POWERICA_BREAKDOWN_FORM + POWERICA_BREAKDOWN_FORM_CUSTOMER_DETAILS_GROUP + "ts";


    /**
     * Complaint group, identical in value and fields to the preventive FSR complaint group.
     */
    public static final String POWERICA_BREAKDOWN_FORM_CUSTOMER_COMPLAINT_GROUP = "cust_complaint_grp/";
    public static final String POWERICA_BREAKDOWN_FORM_CUSTOMER_COMPLAINT_GROUP_SERVICE_REQUIRED_DATE_TIME = POWERICA_BREAKDOWN_FORM + POWERICA_BREAKDOWN_FORM_CUSTOMER_COMPLAINT_GROUP + "service_rq_dt_tm";
    public static final String POWERICA_BREAKDOWN_FORM_CUSTOMER_COMPLAINT_GROUP_SERVICE_REPRESENTATIVE_REACHED_DATE_TIME = POWERICA_BREAKDOWN_FORM + POWERICA_BREAKDOWN_FORM_CUSTOMER_COMPLAINT_GROUP + "service_representative_reached_dt_tm";
    public static final String POWERICA_BREAKDOWN_FORM_CUSTOMER_COMPLAINT_GROUP_SERVICE_REPRESENTATIVE_DEPUTED_DATE_TIME = POWERICA_BREAKDOWN_FORM + POWERICA_BREAKDOWN_FORM_CUSTOMER_COMPLAINT_GROUP + "service_representative_deputed_dt_tm";
    public static final String POWERICA_BREAKDOWN_FORM_CUSTOMER_COMPLAINT_GROUP_SERVICE_COMMISSIONING_COMPLETED_DATE_TIME = POWERICA_BREAKDOWN_FORM + POWERICA_BREAKDOWN_FORM_CUSTOMER_COMPLAINT_GROUP + "commissioning_dt_tm";
    public static final String POWERICA_BREAKDOWN_FORM_CUSTOMER_COMPLAINT_GROUP_SERVICE_DIAGNOSIS_COMPLETED_DATE_TIME = POWERICA_BREAKDOWN_FORM + POWERICA_BREAKDOWN_FORM_CUSTOMER_COMPLAINT_GROUP + "diag_completed_dt_tm";
    public static final String POWERICA_BREAKDOWN_FORM_CUSTOMER_COMPLAINT_GROUP_COMPLAINT_DATE_TIME = POWERICA_BREAKDOWN_FORM + POWERICA_BREAKDOWN_FORM_CUSTOMER_COMPLAINT_GROUP + "complaint_dt_tm";
    public static final String POWERICA_BREAKDOWN_FORM_CUSTOMER_COMPLAINT_GROUP_FAILURE_DATE_TIME = POWERICA_BREAKDOWN_FORM + POWERICA_BREAKDOWN_FORM_CUSTOMER_COMPLAINT_GROUP + "fail_dt_tm";

    /**
     * Representative details group, matching the preventive FSR block.
     */
    public static final String POWERICA_BREAKDOWN_FORM_SERVICE_REPRESENTATIVE_DETAILS_GROUP = "service_representative_details_grp/";
    public static final String POWERICA_BREAKDOWN_FORM_SERVICE_REPRESENTATIVE_DETAILS_GROUP_NAME = POWERICA_BREAKDOWN_FORM + POWERICA_BREAKDOWN_FORM_SERVICE_REPRESENTATIVE_DETAILS_GROUP + "name";
    public static final String POWERICA_BREAKDOWN_FORM_SERVICE_REPRESENTATIVE_DETAILS_GROUP_ID_NO = POWERICA_BREAKDOWN_FORM + POWERICA_BREAKDOWN_FORM_SERVICE_REPRESENTATIVE_DETAILS_GROUP + "id_no";
    public static final String POWERICA_BREAKDOWN_FORM_SERVICE_REPRESENTATIVE_DETAILS_GROUP_SIGN = POWERICA_BREAKDOWN_FORM + POWERICA_BREAKDOWN_FORM_SERVICE_REPRESENTATIVE_DETAILS_GROUP + "sign";
    public static final String POWERICA_BREAKDOWN_FORM_SERVICE_REPRESENTATIVE_DETAILS_GROUP_SIGN_DATE_TIME = POWERICA_BREAKDOWN_FORM + POWERICA_BREAKDOWN_FORM_SERVICE_REPRESENTATIVE_DETAILS_GROUP + "sign_dt_tm";

    /**
     * Others group, also matching; only the root differs.
     */
    public static final String POWERICA_BREAKDOWN_FORM_OTHERS_GROUP = "others_grp/";
    public static final String POWERICA_BREAKDOWN_FORM_OTHERS_GROUP_CUSTOMER_SIGN = POWERICA_BREAKDOWN_FORM + POWERICA_BREAKDOWN_FORM_OTHERS_GROUP + "cust_sign";
    public static final String POWERICA_BREAKDOWN_FORM_OTHERS_GROUP_CUSTOMER_SIGN_DATE_TIME = POWERICA_BREAKDOWN_FORM + POWERICA_BREAKDOWN_FORM_OTHERS_GROUP + "cust_sign_dt_tm";


    ///*************************PM Checklist*************************///

    public static final String AGS_PM_CHECKLIST = "AGS PM Checklist";
    /**
     * Root for the first of three PM checklist forms. The three blocks share the group values
     * "pm_checklist_1/" and "other_details/" and the same field names, so their keys differ only
     * in the root.
     */
    public static final String AGS_PM_CHECKLIST_FORM = "/AGS_PM_Checklist/";
    public static final String AGS_PM_CHECKLIST_FORM_G1 = "pm_checklist_1/";
    public static final String AGS_PM_CHECKLIST_FORM_G1_SITE_ID = AGS_PM_CHECKLIST_FORM + AGS_PM_CHECKLIST_FORM_G1 + "site_id";
    public static final String AGS_PM_CHECKLIST_FORM_G1_ATM_ID = AGS_PM_CHECKLIST_FORM + AGS_PM_CHECKLIST_FORM_G1 + "atm_id";
    /**
     * BANK_NAME resolves to the "site_name" field and BANK_ADDRESS to "addr"; the constant names
     * do not enter the path.
     */
    public static final String AGS_PM_CHECKLIST_FORM_G1_BANK_NAME = AGS_PM_CHECKLIST_FORM + AGS_PM_CHECKLIST_FORM_G1 + "site_name";
    public static final String AGS_PM_CHECKLIST_FORM_G1_BANK_ADDRESS = AGS_PM_CHECKLIST_FORM + AGS_PM_CHECKLIST_FORM_G1 + "addr";
    public static final String AGS_PM_CHECKLIST_FORM_G1_FSR = AGS_PM_CHECKLIST_FORM + AGS_PM_CHECKLIST_FORM_G1 + "fsr_no";
    public static final String AGS_PM_CHECKLIST_FORM_G1_IMEI = AGS_PM_CHECKLIST_FORM + AGS_PM_CHECKLIST_FORM_G1 + "imei";
    public static final String AGS_PM_CHECKLIST_FORM_G1_ACTIVITY_TYPE = AGS_PM_CHECKLIST_FORM + AGS_PM_CHECKLIST_FORM_G1 + "act_type";
    /**
     * Ends in "ts" under "pm_checklist_1/", like the other two checklist blocks.
     */
    public static final String AGS_PM_CHECKLIST_FORM_G1_TIMESTAMP = AGS_PM_CHECKLIST_FORM + AGS_PM_CHECKLIST_FORM_G1 + "ts";

    public static final String AGS_PM_CHECKLIST_FORM_G2 = "other_details/";
    /**
     * Engineer name field "engg_name"; the two sign keys that follow end in "_sign_dt".
     */
    public static final String AGS_PM_CHECKLIST_FORM_G2_ENGINEER_NAME = AGS_PM_CHECKLIST_FORM + AGS_PM_CHECKLIST_FORM_G2 + "engg_name";
    public static final String AGS_PM_CHECKLIST_FORM_G2_ENGINEER_SIGN_DATE_TIME = AGS_PM_CHECKLIST_FORM + AGS_PM_CHECKLIST_FORM_G2 + "engg_sign_dt";
    /**
     * Custodian sign key: root + "other_details/" + "custodian_sign_dt".
     */
    public static final String AGS_PM_CHECKLIST_FORM_G2_CUSTODIAN_SIGN_DATE_TIME = AGS_PM_CHECKLIST_FORM + AGS_PM_CHECKLIST_FORM_G2 + "custodian_sign_dt";


    ///*************************PM Checklist*************************///

    public static final String ICICI_PM_CHECKLIST = "ICICI PM Checklist";
    /**
     * Root for the second PM checklist, which uses the same groups and fields as the first.
     */
    public static final String ICICI_PM_CHECKLIST_FORM = "/ICICI_PM_Checklist/";
    public static final String ICICI_PM_CHECKLIST_FORM_G1 = "pm_checklist_1/";
    public static final String ICICI_PM_CHECKLIST_FORM_G1_SITE_ID = ICICI_PM_CHECKLIST_FORM + ICICI_PM_CHECKLIST_FORM_G1 + "site_id";
    public static final String ICICI_PM_CHECKLIST_FORM_G1_ATM_ID = ICICI_PM_CHECKLIST_FORM + ICICI_PM_CHECKLIST_FORM_G1 + "atm_id";
    /**
     * BANK_NAME again resolves to "site_name".
     */
    public static final String ICICI_PM_CHECKLIST_FORM_G1_BANK_NAME = ICICI_PM_CHECKLIST_FORM + ICICI_PM_CHECKLIST_FORM_G1 + "site_name";
    public static final String ICICI_PM_CHECKLIST_FORM_G1_BANK_ADDRESS = ICICI_PM_CHECKLIST_FORM + ICICI_PM_CHECKLIST_FORM_G1 + "addr";
    public static final String ICICI_PM_CHECKLIST_FORM_G1_FSR = ICICI_PM_CHECKLIST_FORM + ICICI_PM_CHECKLIST_FORM_G1 + "fsr_no";
    public static final String ICICI_PM_CHECKLIST_FORM_G1_IMEI = ICICI_PM_CHECKLIST_FORM + ICICI_PM_CHECKLIST_FORM_G1 + "imei";
    public static final String ICICI_PM_CHECKLIST_FORM_G1_ACTIVITY_TYPE = ICICI_PM_CHECKLIST_FORM + ICICI_PM_CHECKLIST_FORM_G1 + "act_type";
    public static final String ICICI_PM_CHECKLIST_FORM_G1_TIMESTAMP = ICICI_PM_CHECKLIST_FORM + ICICI_PM_CHECKLIST_FORM_G1 + "ts";

    /**
     * Second group, identical in value to the first checklist's.
     */
    public static final String ICICI_PM_CHECKLIST_FORM_G2 = "other_details/";
    public static final String ICICI_PM_CHECKLIST_FORM_G2_ENGINEER_NAME = ICICI_PM_CHECKLIST_FORM + ICICI_PM_CHECKLIST_FORM_G2 + "engg_name";
    public static final String ICICI_PM_CHECKLIST_FORM_G2_ENGINEER_SIGN_DATE_TIME = ICICI_PM_CHECKLIST_FORM + ICICI_PM_CHECKLIST_FORM_G2 + "engg_sign_dt";
    public static final String ICICI_PM_CHECKLIST_FORM_G2_CUSTODIAN_SIGN_DATE_TIME = ICICI_PM_CHECKLIST_FORM + ICICI_PM_CHECKLIST_FORM_G2 + "custodian_sign_dt";

    ///*************************PM Checklist*************************///

    public static final String AXIS_PM_CHECKLIST = "AXIS PM Checklist";
    /**
     * Root for the third PM checklist; its group and field values again match the other two.
     */
    public static final String AXIS_PM_CHECKLIST_FORM = "/AXIS_PM_Checklist/";
    public static final String AXIS_PM_CHECKLIST_FORM_G1 = "pm_checklist_1/";
    public static final String AXIS_PM_CHECKLIST_FORM_G1_SITE_ID = AXIS_PM_CHECKLIST_FORM + AXIS_PM_CHECKLIST_FORM_G1 + "site_id";
    public static final String AXIS_PM_CHECKLIST_FORM_G1_ATM_ID = AXIS_PM_CHECKLIST_FORM + AXIS_PM_CHECKLIST_FORM_G1 + "atm_id";
    /**
     * BANK_NAME resolves to "site_name", and BANK_ADDRESS below resolves to "addr".
     */
    public static final String AXIS_PM_CHECKLIST_FORM_G1_BANK_NAME = AXIS_PM_CHECKLIST_FORM + AXIS_PM_CHECKLIST_FORM_G1 + "site_name";
    public static final String AXIS_PM_CHECKLIST_FORM_G1_BANK_ADDRESS = AXIS_PM_CHECKLIST_FORM + AXIS_PM_CHECKLIST_FORM_G1 + "addr";
    public static final String AXIS_PM_CHECKLIST_FORM_G1_FSR = AXIS_PM_CHECKLIST_FORM + AXIS_PM_CHECKLIST_FORM_G1 + "fsr_no";
    public static final String AXIS_PM_CHECKLIST_FORM_G1_IMEI = AXIS_PM_CHECKLIST_FORM + AXIS_PM_CHECKLIST_FORM_G1 + "imei";
    public static final String AXIS_PM_CHECKLIST_FORM_G1_ACTIVITY_TYPE = AXIS_PM_CHECKLIST_FORM + AXIS_PM_CHECKLIST_FORM_G1 + "act_type";
    public static final String AXIS_PM_CHECKLIST_FORM_G1_TIMESTAMP = AXIS_PM_CHECKLIST_FORM + AXIS_PM_CHECKLIST_FORM_G1 + "ts";

    /**
     * "other_details/" is also the group text of the other two checklists, the three breakdown
     * forms and the site visit checklist.
     */
    public static final String AXIS_PM_CHECKLIST_FORM_G2 = "other_details/";
    public static final String AXIS_PM_CHECKLIST_FORM_G2_ENGINEER_NAME = AXIS_PM_CHECKLIST_FORM + AXIS_PM_CHECKLIST_FORM_G2 + "engg_name";
    public static final String AXIS_PM_CHECKLIST_FORM_G2_ENGINEER_SIGN_DATE_TIME = AXIS_PM_CHECKLIST_FORM + AXIS_PM_CHECKLIST_FORM_G2 + "engg_sign_dt";
    public static final String AXIS_PM_CHECKLIST_FORM_G2_CUSTODIAN_SIGN_DATE_TIME = AXIS_PM_CHECKLIST_FORM + AXIS_PM_CHECKLIST_FORM_G2 + "custodian_sign_dt";

    ///*************************Security Audit*************************///
    public static final String SECURITY_AUDIT = "Security Audit";
    /**
     * Root for the security audit form.
     */
    public static final String SECURITY_AUDIT_FORM = "/Security_Audit/";

    /**
     * Group "main_gate_grp/" is shared with the theft audit block below; the roots keep their keys
     * apart.
     */
    public static final String SECURITY_AUDIT_FORM_G1 = "main_gate_grp/";
    public static final String SECURITY_AUDIT_FORM_G1_ACTIVITY_TYPE = SECURITY_AUDIT_FORM + SECURITY_AUDIT_FORM_G1 + "act_type";
    /**
     * Among the blocks of this class, "act_task_type" appears alongside "act_type" only in the
     * security, special and theft audit groups.
     */
    public static final String SECURITY_AUDIT_FORM_G1_ACTIVITY_TASK_TYPE = SECURITY_AUDIT_FORM + SECURITY_AUDIT_FORM_G1 + "act_task_type";
    public static final String SECURITY_AUDIT_FORM_G1_SITE_ID = SECURITY_AUDIT_FORM + SECURITY_AUDIT_FORM_G1 + "site_id";
    public static final String SECURITY_AUDIT_FORM_G1_SITE_NAME = SECURITY_AUDIT_FORM + SECURITY_AUDIT_FORM_G1 + "site_name";
    public static final String SECURITY_AUDIT_FORM_G1_IMEI = SECURITY_AUDIT_FORM + SECURITY_AUDIT_FORM_G1 + "imei";
    public static final String SECURITY_AUDIT_FORM_G1_FSR = SECURITY_AUDIT_FORM + SECURITY_AUDIT_FORM_G1 + "fsr_no";
    /**
     * Resolves to "/Security_Audit/main_gate_grp/ts".
     */
    public static final String SECURITY_AUDIT_FORM_G1_TIMESTAMP = SECURITY_AUDIT_FORM + SECURITY_AUDIT_FORM_G1 + "ts";


    ///*************************Special Audit*************************///
    public static final String SPECIAL_AUDIT = "Special Audit";
    /**
     * Root for the special audit form.
     */
    public static final String SPECIAL_AUDIT_FORM = "/Special_Audit/";

    /**
     * Group "technician_dtls_grp/". Apart from the group, the field list matches the security and
     * theft audit groups field for field.
     */
    public static final String SPECIAL_AUDIT_FORM_G1 = "technician_dtls_grp/";
    public static final String SPECIAL_AUDIT_FORM_G1_ACTIVITY_TYPE = SPECIAL_AUDIT_FORM + SPECIAL_AUDIT_FORM_G1 + "act_type";
    public static final String SPECIAL_AUDIT_FORM_G1_ACTIVITY_TASK_TYPE = SPECIAL_AUDIT_FORM + SPECIAL_AUDIT_FORM_G1 + "act_task_type";
    public static final String SPECIAL_AUDIT_FORM_G1_SITE_ID = SPECIAL_AUDIT_FORM + SPECIAL_AUDIT_FORM_G1 + "site_id";
    public static final String SPECIAL_AUDIT_FORM_G1_SITE_NAME = SPECIAL_AUDIT_FORM + SPECIAL_AUDIT_FORM_G1 + "site_name";
    public static final String SPECIAL_AUDIT_FORM_G1_IMEI = SPECIAL_AUDIT_FORM + SPECIAL_AUDIT_FORM_G1 + "imei";
    public static final String SPECIAL_AUDIT_FORM_G1_FSR = SPECIAL_AUDIT_FORM + SPECIAL_AUDIT_FORM_G1 + "fsr_no";
    public static final String SPECIAL_AUDIT_FORM_G1_TIMESTAMP = SPECIAL_AUDIT_FORM + SPECIAL_AUDIT_FORM_G1 + "ts";


    ///*************************Theft Audit*************************///
    public static final String THEFT_AUDIT = "Theft Audit";
    /**
     * Root for the theft audit form.
     */
    public static final String THEFT_AUDIT_FORM = "/Theft_Audit/";

    /**
     * Same group text as the security audit block, so the keys differ only by root, e.g.
     * "/Theft_Audit/main_gate_grp/site_id" against "/Security_Audit/main_gate_grp/site_id".
     */
    public static final String THEFT_AUDIT_FORM_G1 = "main_gate_grp/";
    public static final String THEFT_AUDIT_FORM_G1_ACTIVITY_TYPE = THEFT_AUDIT_FORM + THEFT_AUDIT_FORM_G1 + "act_type";
    public static final String THEFT_AUDIT_FORM_G1_ACTIVITY_TASK_TYPE = THEFT_AUDIT_FORM + THEFT_AUDIT_FORM_G1 + "act_task_type";
    public static final String THEFT_AUDIT_FORM_G1_SITE_ID = THEFT_AUDIT_FORM + THEFT_AUDIT_FORM_G1 + "site_id";
    public static final String THEFT_AUDIT_FORM_G1_SITE_NAME = THEFT_AUDIT_FORM + THEFT_AUDIT_FORM_G1 + "site_name";
    public static final String THEFT_AUDIT_FORM_G1_IMEI = THEFT_AUDIT_FORM + THEFT_AUDIT_FORM_G1 + "imei";
    public static final String THEFT_AUDIT_FORM_G1_FSR = THEFT_AUDIT_FORM + THEFT_AUDIT_FORM_G1 + "fsr_no";
    public static final String THEFT_AUDIT_FORM_G1_TIMESTAMP = THEFT_AUDIT_FORM + THEFT_AUDIT_FORM_G1 + "ts";


    ///*************************Breakdown*************************///
    public static final String AGS_BREAKDOWN = "AGS Breakdown";
    /**
     * Root for the first of three breakdown forms. They share the groups "breakdown_report_1/",
     * "breakdown_report_2/" and "other_details/" and the same field names, so only the roots
     * differ.
     */
    public static final String AGS_BREAKDOWN_FORM = "/AGS_Breakdown/";

    public static final String AGS_BREAKDOWN_FORM_G1 = "breakdown_report_1/";
    /**
     * CUSTOMER_NAME in group 1 resolves to "site_name", while CUSTOMER_NAME in group 3 resolves to
     * "cust_name"; they address two separate fields.
     */
    public static final String AGS_BREAKDOWN_FORM_G1_CUSTOMER_NAME = AGS_BREAKDOWN_FORM + AGS_BREAKDOWN_FORM_G1 + "site_name";
    public static final String AGS_BREAKDOWN_FORM_G1_CUSTOMER_ADDRESS = AGS_BREAKDOWN_FORM + AGS_BREAKDOWN_FORM_G1 + "addr";
    /**
     * The FCR constant resolves to the "fsr_no" field, the field other blocks expose under
     * constants named FSR.
     */
    public static final String AGS_BREAKDOWN_FORM_G1_FCR = AGS_BREAKDOWN_FORM + AGS_BREAKDOWN_FORM_G1 + "fsr_no";
    public static final String AGS_BREAKDOWN_FORM_G1_SITE_ID = AGS_BREAKDOWN_FORM + AGS_BREAKDOWN_FORM_G1 + "site_id";
    public static final String AGS_BREAKDOWN_FORM_G1_ACTIVITY_TYPE = AGS_BREAKDOWN_FORM + AGS_BREAKDOWN_FORM_G1 + "act_type";
    public static final String AGS_BREAKDOWN_FORM_G1_IMEI = AGS_BREAKDOWN_FORM + AGS_BREAKDOWN_FORM_G1 + "imei";
    public static final String AGS_BREAKDOWN_FORM_G1_TIMESTAMP = AGS_BREAKDOWN_FORM + AGS_BREAKDOWN_FORM_G1 + "ts";

    /**
     * The second group holds four date-time keys, all ending in "_dt_tm".
     */
    public static final String AGS_BREAKDOWN_FORM_G2 = "breakdown_report_2/";
    /**
     * "task_started_dt_tm" and "started_dt_tm" are distinct fields in the same group.
     */
    public static final String AGS_BREAKDOWN_FORM_G2_TASK_STARTED_DATE_TIME = AGS_BREAKDOWN_FORM + AGS_BREAKDOWN_FORM_G2 + "task_started_dt_tm";
    public static final String AGS_BREAKDOWN_FORM_G2_CALL_DATE_TIME = AGS_BREAKDOWN_FORM + AGS_BREAKDOWN_FORM_G2 + "call_dt_tm";
    public static final String AGS_BREAKDOWN_FORM_G2_REACHED_DATE_TIME = AGS_BREAKDOWN_FORM + AGS_BREAKDOWN_FORM_G2 + "reached_dt_tm";
    public static final String AGS_BREAKDOWN_FORM_G2_STARTED_DATE_TIME = AGS_BREAKDOWN_FORM + AGS_BREAKDOWN_FORM_G2 + "started_dt_tm";


    /**
     * Third group. Its customer sign key ends in "_dt" and its engineer sign key in "_dt_tm", so
     * the suffixes differ within one group.
     */
    public static final String AGS_BREAKDOWN_FORM_G3 = "other_details/";
    public static final String AGS_BREAKDOWN_FORM_G3_CUSTOMER_NAME = AGS_BREAKDOWN_FORM + AGS_BREAKDOWN_FORM_G3 + "cust_name";
    public static final String AGS_BREAKDOWN_FORM_G3_CUSTOMER_SIGN_DATE_TIME = AGS_BREAKDOWN_FORM + AGS_BREAKDOWN_FORM_G3 + "cust_sign_dt";
    public static final String AGS_BREAKDOWN_FORM_G3_ENGINEER_NAME = AGS_BREAKDOWN_FORM + AGS_BREAKDOWN_FORM_G3 + "engg_name";
    public static final String AGS_BREAKDOWN_FORM_G3_ENGINEER_SIGN_DATE_TIME = AGS_BREAKDOWN_FORM + AGS_BREAKDOWN_FORM_G3 + "engg_sign_dt_tm";


    ///*************************Breakdown*************************///
    public static final String ICICI_BREAKDOWN = "ICICI Breakdown";
    /**
     * Root for the second breakdown form; its groups and fields mirror the first.
     */
    public static final String ICICI_BREAKDOWN_FORM = "/ICICI_Breakdown/";

    public static final String ICICI_BREAKDOWN_FORM_G1 = "breakdown_report_1/";
    /**
     * Resolves to the "site_name" field, as in the first breakdown block.
     */
    public static final String ICICI_BREAKDOWN_FORM_G1_CUSTOMER_NAME = ICICI_BREAKDOWN_FORM + ICICI_BREAKDOWN_FORM_G1 + "site_name";
    public static final String ICICI_BREAKDOWN_FORM_G1_CUSTOMER_ADDRESS = ICICI_BREAKDOWN_FORM + ICICI_BREAKDOWN_FORM_G1 + "addr";
    /**
     * FCR resolves to "fsr_no" here as well.
     */
    public static final String ICICI_BREAKDOWN_FORM_G1_FCR = ICICI_BREAKDOWN_FORM + ICICI_BREAKDOWN_FORM_G1 + "fsr_no";
    public static final String ICICI_BREAKDOWN_FORM_G1_SITE_ID = ICICI_BREAKDOWN_FORM + ICICI_BREAKDOWN_FORM_G1 + "site_id";
    public static final String ICICI_BREAKDOWN_FORM_G1_ACTIVITY_TYPE = ICICI_BREAKDOWN_FORM + ICICI_BREAKDOWN_FORM_G1 + "act_type";
    public static final String ICICI_BREAKDOWN_FORM_G1_IMEI = ICICI_BREAKDOWN_FORM + ICICI_BREAKDOWN_FORM_G1 + "imei";
    public static final String ICICI_BREAKDOWN_FORM_G1_TIMESTAMP = ICICI_BREAKDOWN_FORM + ICICI_BREAKDOWN_FORM_G1 + "ts";

    /**
     * Second group with the same four date-time fields as the first breakdown form.
     */
    public static final String ICICI_BREAKDOWN_FORM_G2 = "breakdown_report_2/";
    public static final String ICICI_BREAKDOWN_FORM_G2_TASK_STARTED_DATE_TIME = ICICI_BREAKDOWN_FORM + ICICI_BREAKDOWN_FORM_G2 + "task_started_dt_tm";
    public static final String ICICI_BREAKDOWN_FORM_G2_CALL_DATE_TIME = ICICI_BREAKDOWN_FORM + ICICI_BREAKDOWN_FORM_G2 + "call_dt_tm";
    public static final String ICICI_BREAKDOWN_FORM_G2_REACHED_DATE_TIME = ICICI_BREAKDOWN_FORM + ICICI_BREAKDOWN_FORM_G2 + "reached_dt_tm";
    public static final String ICICI_BREAKDOWN_FORM_G2_STARTED_DATE_TIME = ICICI_BREAKDOWN_FORM + ICICI_BREAKDOWN_FORM_G2 + "started_dt_tm";


    /**
     * Third group, the same "other_details/" text joined to this root.
     */
    public static final String ICICI_BREAKDOWN_FORM_G3 = "other_details/";
    public static final String ICICI_BREAKDOWN_FORM_G3_CUSTOMER_NAME = ICICI_BREAKDOWN_FORM + ICICI_BREAKDOWN_FORM_G3 + "cust_name";
    public static final String ICICI_BREAKDOWN_FORM_G3_CUSTOMER_SIGN_DATE_TIME = ICICI_BREAKDOWN_FORM + ICICI_BREAKDOWN_FORM_G3 + "cust_sign_dt";
    public static final String ICICI_BREAKDOWN_FORM_G3_ENGINEER_NAME = ICICI_BREAKDOWN_FORM + ICICI_BREAKDOWN_FORM_G3 + "engg_name";
    public static final String ICICI_BREAKDOWN_FORM_G3_ENGINEER_SIGN_DATE_TIME = ICICI_BREAKDOWN_FORM + ICICI_BREAKDOWN_FORM_G3 + "engg_sign_dt_tm";


    ///*************************Breakdown*************************///
    public static final String AXIS_BREAKDOWN = "AXIS Breakdown";
    /**
     * Root for the third breakdown form; its groups and fields mirror the other two.
     */
    public static final String AXIS_BREAKDOWN_FORM = "/AXIS_Breakdown/";

    public static final String AXIS_BREAKDOWN_FORM_G1 = "breakdown_report_1/";
    public static final String AXIS_BREAKDOWN_FORM_G1_CUSTOMER_NAME = AXIS_BREAKDOWN_FORM + AXIS_BREAKDOWN_FORM_G1 + "site_name";
    public static final String AXIS_BREAKDOWN_FORM_G1_CUSTOMER_ADDRESS = AXIS_BREAKDOWN_FORM + AXIS_BREAKDOWN_FORM_G1 + "addr";
    /**
     * FCR again resolves to "fsr_no".
     */
    public static final String AXIS_BREAKDOWN_FORM_G1_FCR = AXIS_BREAKDOWN_FORM + AXIS_BREAKDOWN_FORM_G1 + "fsr_no";
    public static final String AXIS_BREAKDOWN_FORM_G1_SITE_ID = AXIS_BREAKDOWN_FORM + AXIS_BREAKDOWN_FORM_G1 + "site_id";
    public static final String AXIS_BREAKDOWN_FORM_G1_ACTIVITY_TYPE = AXIS_BREAKDOWN_FORM + AXIS_BREAKDOWN_FORM_G1 + "act_type";
    public static final String AXIS_BREAKDOWN_FORM_G1_IMEI = AXIS_BREAKDOWN_FORM + AXIS_BREAKDOWN_FORM_G1 + "imei";
    public static final String AXIS_BREAKDOWN_FORM_G1_TIMESTAMP = AXIS_BREAKDOWN_FORM + AXIS_BREAKDOWN_FORM_G1 + "ts";

    /**
     * Second group with the same four date-time fields.
     */
    public static final String AXIS_BREAKDOWN_FORM_G2 = "breakdown_report_2/";
    public static final String AXIS_BREAKDOWN_FORM_G2_TASK_STARTED_DATE_TIME = AXIS_BREAKDOWN_FORM + AXIS_BREAKDOWN_FORM_G2 + "task_started_dt_tm";
    public static final String AXIS_BREAKDOWN_FORM_G2_CALL_DATE_TIME = AXIS_BREAKDOWN_FORM + AXIS_BREAKDOWN_FORM_G2 + "call_dt_tm";
    public static final String AXIS_BREAKDOWN_FORM_G2_REACHED_DATE_TIME = AXIS_BREAKDOWN_FORM + AXIS_BREAKDOWN_FORM_G2 + "reached_dt_tm";
    public static final String AXIS_BREAKDOWN_FORM_G2_STARTED_DATE_TIME = AXIS_BREAKDOWN_FORM + AXIS_BREAKDOWN_FORM_G2 + "started_dt_tm";


    /**
     * Third group, matching the other breakdown forms.
     */
    public static final String AXIS_BREAKDOWN_FORM_G3 = "other_details/";
    public static final String AXIS_BREAKDOWN_FORM_G3_CUSTOMER_NAME = AXIS_BREAKDOWN_FORM + AXIS_BREAKDOWN_FORM_G3 + "cust_name";
    public static final String AXIS_BREAKDOWN_FORM_G3_CUSTOMER_SIGN_DATE_TIME = AXIS_BREAKDOWN_FORM + AXIS_BREAKDOWN_FORM_G3 + "cust_sign_dt";
    public static final String AXIS_BREAKDOWN_FORM_G3_ENGINEER_NAME = AXIS_BREAKDOWN_FORM + AXIS_BREAKDOWN_FORM_G3 + "engg_name";
    public static final String AXIS_BREAKDOWN_FORM_G3_ENGINEER_SIGN_DATE_TIME = AXIS_BREAKDOWN_FORM + AXIS_BREAKDOWN_FORM_G3 + "engg_sign_dt_tm";


    ///*************************Site Verification*************************///
    public static final String AGS_SITE_VERIFICATION = "AGS Site Verification";
    /**
     * Root for the first of three site verification forms. They share the groups
     * "site_details_grp/" and "auditor_dtls/" and the same field names.
     */
    public static final String AGS_SITE_VERIFICATION_FORM = "/AGS_Site_Verification/";

    /**
     * Same group text as the audit and channel PM site groups.
     */
    public static final String AGS_SITE_VERIFICATION_FORM_G1 = "site_details_grp/";
    /**
     * BANK_NAME resolves to "site_name". SITE_ADDRESS below resolves to "site_addr", a different
     * field name from the "addr" used by the checklist and breakdown blocks.
     */
    public static final String AGS_SITE_VERIFICATION_FORM_G1_BANK_NAME = AGS_SITE_VERIFICATION_FORM + AGS_SITE_VERIFICATION_FORM_G1 + "site_name";
    public static final String AGS_SITE_VERIFICATION_FORM_G1_SITE_ID = AGS_SITE_VERIFICATION_FORM + AGS_SITE_VERIFICATION_FORM_G1 + "site_id";
    public static final String AGS_SITE_VERIFICATION_FORM_G1_SITE_ADDRESS = AGS_SITE_VERIFICATION_FORM + AGS_SITE_VERIFICATION_FORM_G1 + "site_addr";
    public static final String AGS_SITE_VERIFICATION_FORM_G1_FSR = AGS_SITE_VERIFICATION_FORM + AGS_SITE_VERIFICATION_FORM_G1 + "fsr_no";
    public static final String AGS_SITE_VERIFICATION_FORM_G1_ACTIVITY_TYPE = AGS_SITE_VERIFICATION_FORM + AGS_SITE_VERIFICATION_FORM_G1 + "act_type";
    public static final String AGS_SITE_VERIFICATION_FORM_G1_IMEI = AGS_SITE_VERIFICATION_FORM + AGS_SITE_VERIFICATION_FORM_G1 + "imei";
    /**
     * ATM id field in the same header group, e.g. "/AGS_Site_Verification/site_details_grp/atm_id"
     * for this root.
     */
    public static final String AGS_SITE_VERIFICATION_FORM_G1_ATM_ID = AGS_SITE_VERIFICATION_FORM + AGS_SITE_VERIFICATION_FORM_G1 + "atm_id";
    public static final String AGS_SITE_VERIFICATION_FORM_G1_TIMESTAMP = AGS_SITE_VERIFICATION_FORM + AGS_SITE_VERIFICATION_FORM_G1 + "ts";

    /**
     * Auditor group, declared with a G4 suffix; in this class it is the only other group of this
     * form.
     */
    public static final String AGS_SITE_VERIFICATION_FORM_G4 = "auditor_dtls/";
    public static final String AGS_SITE_VERIFICATION_FORM_G4_AUDITOR_NAME = AGS_SITE_VERIFICATION_FORM + AGS_SITE_VERIFICATION_FORM_G4 + "auditor_name";
    /**
     * The sign date-time constant resolves to the field "auditor_sign", with no date or time
     * suffix in the key.
     */
    public static final String AGS_SITE_VERIFICATION_FORM_G4_AUDITOR_SIGN_DATE_TIME = AGS_SITE_VERIFICATION_FORM + AGS_SITE_VERIFICATION_FORM_G4 + "auditor_sign";


    ///*************************Site Verification*************************///
    public static final String ICICI_SITE_VERIFICATION = "ICICI Site Verification";
    /**
     * Root for the second site verification form; its groups and fields mirror the first.
     */
    public static final String ICICI_SITE_VERIFICATION_FORM = "/ICICI_Site_Verification/";

    public static final String ICICI_SITE_VERIFICATION_FORM_G1 = "site_details_grp/";
    /**
     * BANK_NAME resolves to "site_name".
     */
    public static final String ICICI_SITE_VERIFICATION_FORM_G1_BANK_NAME = ICICI_SITE_VERIFICATION_FORM + ICICI_SITE_VERIFICATION_FORM_G1 + "site_name";
    public static final String ICICI_SITE_VERIFICATION_FORM_G1_SITE_ID = ICICI_SITE_VERIFICATION_FORM + ICICI_SITE_VERIFICATION_FORM_G1 + "site_id";
    public static final String ICICI_SITE_VERIFICATION_FORM_G1_SITE_ADDRESS = ICICI_SITE_VERIFICATION_FORM + ICICI_SITE_VERIFICATION_FORM_G1 + "site_addr";
    public static final String ICICI_SITE_VERIFICATION_FORM_G1_FSR = ICICI_SITE_VERIFICATION_FORM + ICICI_SITE_VERIFICATION_FORM_G1 + "fsr_no";
    public static final String ICICI_SITE_VERIFICATION_FORM_G1_ACTIVITY_TYPE = ICICI_SITE_VERIFICATION_FORM + ICICI_SITE_VERIFICATION_FORM_G1 + "act_type";
    public static final String ICICI_SITE_VERIFICATION_FORM_G1_IMEI = ICICI_SITE_VERIFICATION_FORM + ICICI_SITE_VERIFICATION_FORM_G1 + "imei";
    public static final String ICICI_SITE_VERIFICATION_FORM_G1_ATM_ID = ICICI_SITE_VERIFICATION_FORM + ICICI_SITE_VERIFICATION_FORM_G1 + "atm_id";
    public static final String ICICI_SITE_VERIFICATION_FORM_G1_TIMESTAMP = ICICI_SITE_VERIFICATION_FORM + ICICI_SITE_VERIFICATION_FORM_G1 + "ts";

    /**
     * Auditor group with the same text as the first site verification form.
     */
    public static final String ICICI_SITE_VERIFICATION_FORM_G4 = "auditor_dtls/";
    public static final String ICICI_SITE_VERIFICATION_FORM_G4_AUDITOR_NAME = ICICI_SITE_VERIFICATION_FORM + ICICI_SITE_VERIFICATION_FORM_G4 + "auditor_name";
    /**
     * Resolves to a field named "auditor_sign".
     */
    public static final String ICICI_SITE_VERIFICATION_FORM_G4_AUDITOR_SIGN_DATE_TIME = ICICI_SITE_VERIFICATION_FORM + ICICI_SITE_VERIFICATION_FORM_G4 + "auditor_sign";


    ///*************************Site Verification*************************///
    public static final String AXIS_SITE_VERIFICATION = "AXIS Site Verification";
    /**
     * Root for the third site verification form; its groups and fields mirror the other two.
     */
    public static final String AXIS_SITE_VERIFICATION_FORM = "/AXIS_Site_Verification/";

    public static final String AXIS_SITE_VERIFICATION_FORM_G1 = "site_details_grp/";
    /**
     * BANK_NAME resolves to "site_name".
     */
    public static final String AXIS_SITE_VERIFICATION_FORM_G1_BANK_NAME = AXIS_SITE_VERIFICATION_FORM + AXIS_SITE_VERIFICATION_FORM_G1 + "site_name";
    public static final String AXIS_SITE_VERIFICATION_FORM_G1_SITE_ID = AXIS_SITE_VERIFICATION_FORM + AXIS_SITE_VERIFICATION_FORM_G1 + "site_id";
    public static final String AXIS_SITE_VERIFICATION_FORM_G1_SITE_ADDRESS = AXIS_SITE_VERIFICATION_FORM + AXIS_SITE_VERIFICATION_FORM_G1 + "site_addr";
    public static final String AXIS_SITE_VERIFICATION_FORM_G1_FSR = AXIS_SITE_VERIFICATION_FORM + AXIS_SITE_VERIFICATION_FORM_G1 + "fsr_no";
    public static final String AXIS_SITE_VERIFICATION_FORM_G1_ACTIVITY_TYPE = AXIS_SITE_VERIFICATION_FORM + AXIS_SITE_VERIFICATION_FORM_G1 + "act_type";
    public static final String AXIS_SITE_VERIFICATION_FORM_G1_IMEI = AXIS_SITE_VERIFICATION_FORM + AXIS_SITE_VERIFICATION_FORM_G1 + "imei";
    public static final String AXIS_SITE_VERIFICATION_FORM_G1_ATM_ID = AXIS_SITE_VERIFICATION_FORM + AXIS_SITE_VERIFICATION_FORM_G1 + "atm_id";
    public static final String AXIS_SITE_VERIFICATION_FORM_G1_TIMESTAMP = AXIS_SITE_VERIFICATION_FORM + AXIS_SITE_VERIFICATION_FORM_G1 + "ts";

    /**
     * Auditor group, matching the other two site verification blocks.
     */
    public static final String AXIS_SITE_VERIFICATION_FORM_G4 = "auditor_dtls/";
    public static final String AXIS_SITE_VERIFICATION_FORM_G4_AUDITOR_NAME = AXIS_SITE_VERIFICATION_FORM + AXIS_SITE_VERIFICATION_FORM_G4 + "auditor_name";
    /**
     * Resolves to a field named "auditor_sign".
     */
    public static final String AXIS_SITE_VERIFICATION_FORM_G4_AUDITOR_SIGN_DATE_TIME = AXIS_SITE_VERIFICATION_FORM + AXIS_SITE_VERIFICATION_FORM_G4 + "auditor_sign";


    ///*************************Stationery*************************///
    public static final String STATIONERY = "Stationery";
    /**
     * Root for the stationery form, which has one group with five header keys.
     */
    public static final String STATIONERY_FORM = "/Stationery/";

    /**
     * Group "stationery_grp/"; the keys take forms such as "/Stationery/stationery_grp/fsr_no".
     */
    public static final String STATIONERY_FORM_G1 = "stationery_grp/";
    public static final String STATIONERY_FORM_G1_SITE_ID = STATIONERY_FORM + STATIONERY_FORM_G1 + "site_id";
    public static final String STATIONERY_FORM_G1_FSR = STATIONERY_FORM + STATIONERY_FORM_G1 + "fsr_no";
    public static final String STATIONERY_FORM_G1_ACTIVITY_TYPE = STATIONERY_FORM + STATIONERY_FORM_G1 + "act_type";
    public static final String STATIONERY_FORM_G1_IMEI = STATIONERY_FORM + STATIONERY_FORM_G1 + "imei";
    public static final String STATIONERY_FORM_G1_TIMESTAMP = STATIONERY_FORM + STATIONERY_FORM_G1 + "ts";


    ///*************************Fruits*************************///
    public static final String FRUITS = "Fruits";
    /**
     * Root for the fruits form, built like the stationery block.
     */
    public static final String FRUITS_FORM = "/Fruits/";

    /**
     * Group "fruits_grp/", with the same five field names as the stationery group.
     */
    public static final String FRUITS_FORM_G1 = "fruits_grp/";
    public static final String FRUITS_FORM_G1_SITE_ID = FRUITS_FORM + FRUITS_FORM_G1 + "site_id";
    public static final String FRUITS_FORM_G1_FSR = FRUITS_FORM + FRUITS_FORM_G1 + "fsr_no";
    public static final String FRUITS_FORM_G1_ACTIVITY_TYPE = FRUITS_FORM + FRUITS_FORM_G1 + "act_type";
    public static final String FRUITS_FORM_G1_IMEI = FRUITS_FORM + FRUITS_FORM_G1 + "imei";
    public static final String FRUITS_FORM_G1_TIMESTAMP = FRUITS_FORM + FRUITS_FORM_G1 + "ts";


    /**
     * Root for the RSO feedback form; its title was declared with the other feedback titles. Its
     * groups copy the trade-in form's delivered-item groups and its "feedback_frm/" group, without
     * the pick-up parts.
     */
    public static final String RSO_FEEDBACK_FORM_NAME = "/RSO_Feedback_Form/";
    public static final String RSO_FEEDBACK_FORM_G1 = "grp_prod_count/";
    /**
     * Item count key "/RSO_Feedback_Form/grp_prod_count/no_of_prods".
     */
    public static final String RSO_FEEDBACK_FORM_G1_NO_OF_ITEMS = RSO_FEEDBACK_FORM_NAME + RSO_FEEDBACK_FORM_G1 + "no_of_prods";
    public static final String RSO_FEEDBACK_FORM_G2 = "prod_imgs_repeat_dialog/";
    public static final String RSO_FEEDBACK_FORM_G2_REPEAT = "grp_prod_imgs_repeat/";
    /**
     * Four-part key made of root, dialog, repeat group and field.
     */
    public static final String RSO_FEEDBACK_FORM_G2_ITEM_NAMES = RSO_FEEDBACK_FORM_NAME + RSO_FEEDBACK_FORM_G2 + RSO_FEEDBACK_FORM_G2_REPEAT + "prod_name";
    public static final String RSO_FEEDBACK_FORM_G2_ITEM_ID = RSO_FEEDBACK_FORM_NAME + RSO_FEEDBACK_FORM_G2 + RSO_FEEDBACK_FORM_G2_REPEAT + "prod_id";
    public static final String RSO_FEEDBACK_FORM_G2_ITEM_STATUS = RSO_FEEDBACK_FORM_NAME + RSO_FEEDBACK_FORM_G2 + RSO_FEEDBACK_FORM_G2_REPEAT + "prod_status";
    public static final String RSO_FEEDBACK_FORM_G2_DELIVERY_POINT_NAME = RSO_FEEDBACK_FORM_NAME + RSO_FEEDBACK_FORM_G2 + RSO_FEEDBACK_FORM_G2_REPEAT + "delivery_point_name";
    public static final String RSO_FEEDBACK_FORM_G3 = "feedback_frm/";
    public static final String RSO_FEEDBACK_FORM_G3_TASK_ID = RSO_FEEDBACK_FORM_NAME + RSO_FEEDBACK_FORM_G3 + "tid";
    public static final String RSO_FEEDBACK_FORM_G3_IMEI = RSO_FEEDBACK_FORM_NAME + RSO_FEEDBACK_FORM_G3 + "imei";
    public static final String RSO_FEEDBACK_FORM_G3_PLACE_ID = RSO_FEEDBACK_FORM_NAME + RSO_FEEDBACK_FORM_G3 + "pid";
    public static final String RSO_FEEDBACK_FORM_G3_ROUTE_ID = RSO_FEEDBACK_FORM_NAME + RSO_FEEDBACK_FORM_G3 + "rid";
    /**
     * CUSTOMER_NAME resolves to "recipient_name".
     */
    public static final String RSO_FEEDBACK_FORM_G3_CUSTOMER_NAME = RSO_FEEDBACK_FORM_NAME + RSO_FEEDBACK_FORM_G3 + "recipient_name";
    public static final String RSO_FEEDBACK_FORM_G3_PRODUCT_STATUS = RSO_FEEDBACK_FORM_NAME + RSO_FEEDBACK_FORM_G3 + "product_status";
    public static final String RSO_FEEDBACK_FORM_G3_DELIVERY_POINT_NAME = RSO_FEEDBACK_FORM_NAME + RSO_FEEDBACK_FORM_G3 + "delivery_point_name";
    /**
     * Built from TIMESTAMP rather than the literal "ts". The value is
     * "/RSO_Feedback_Form/feedback_frm/ts", and unlike the literal keys it follows any change to
     * TIMESTAMP.
     */
    public static final String RSO_FEEDBACK_FORM_G3_TIMESTAMP = RSO_FEEDBACK_FORM_NAME + RSO_FEEDBACK_FORM_G3 + TIMESTAMP;

    ///*************************Product Delivery Feedback*************************///
    public static final String DELIVERY_POINT_FEEDBACK_FORM_NAME = "/Product_Delivery_Feedback_Form/";
    /**
     * The product delivery feedback groups mirror the RSO form field for field; only the root
     * declared above differs.
     */
    public static final String DELIVERY_POINT_FEEDBACK_FORM_G1 = "grp_prod_count/";
    public static final String DELIVERY_POINT_FEEDBACK_FORM_G1_NO_OF_ITEMS = DELIVERY_POINT_FEEDBACK_FORM_NAME + DELIVERY_POINT_FEEDBACK_FORM_G1 + "no_of_prods";
    public static final String DELIVERY_POINT_FEEDBACK_FORM_G2 = "prod_imgs_repeat_dialog/";
    public static final String DELIVERY_POINT_FEEDBACK_FORM_G2_REPEAT = "grp_prod_imgs_repeat/";
    /**
     * Resolves to
     * "/Product_Delivery_Feedback_Form/prod_imgs_repeat_dialog/grp_prod_imgs_repeat/prod_name".
     */
    public static final String DELIVERY_POINT_FEEDBACK_FORM_G2_ITEM_NAMES = DELIVERY_POINT_FEEDBACK_FORM_NAME + DELIVERY_POINT_FEEDBACK_FORM_G2 + DELIVERY_POINT_FEEDBACK_FORM_G2_REPEAT + "prod_name";
    public static final String DELIVERY_POINT_FEEDBACK_FORM_G2_ITEM_ID = DELIVERY_POINT_FEEDBACK_FORM_NAME + DELIVERY_POINT_FEEDBACK_FORM_G2 + DELIVERY_POINT_FEEDBACK_FORM_G2_REPEAT + "prod_id";
    public static final String DELIVERY_POINT_FEEDBACK_FORM_G2_ITEM_STATUS = DELIVERY_POINT_FEEDBACK_FORM_NAME + DELIVERY_POINT_FEEDBACK_FORM_G2 + DELIVERY_POINT_FEEDBACK_FORM_G2_REPEAT + "prod_status";
    public static final String DELIVERY_POINT_FEEDBACK_FORM_G2_DELIVERY_POINT_NAME = DELIVERY_POINT_FEEDBACK_FORM_NAME + DELIVERY_POINT_FEEDBACK_FORM_G2 + DELIVERY_POINT_FEEDBACK_FORM_G2_REPEAT + "delivery_point_name";
    public static final String DELIVERY_POINT_FEEDBACK_FORM_G3 = "feedback_frm/";
    public static final String DELIVERY_POINT_FEEDBACK_FORM_G3_TASK_ID = DELIVERY_POINT_FEEDBACK_FORM_NAME + DELIVERY_POINT_FEEDBACK_FORM_G3 + "tid";
    public static final String DELIVERY_POINT_FEEDBACK_FORM_G3_IMEI = DELIVERY_POINT_FEEDBACK_FORM_NAME + DELIVERY_POINT_FEEDBACK_FORM_G3 + "imei";
    public static final String DELIVERY_POINT_FEEDBACK_FORM_G3_PLACE_ID = DELIVERY_POINT_FEEDBACK_FORM_NAME + DELIVERY_POINT_FEEDBACK_FORM_G3 + "pid";
    public static final String DELIVERY_POINT_FEEDBACK_FORM_G3_ROUTE_ID = DELIVERY_POINT_FEEDBACK_FORM_NAME + DELIVERY_POINT_FEEDBACK_FORM_G3 + "rid";
    /**
     * CUSTOMER_NAME resolves to "recipient_name" here too.
     */
    public static final String DELIVERY_POINT_FEEDBACK_FORM_G3_CUSTOMER_NAME = DELIVERY_POINT_FEEDBACK_FORM_NAME + DELIVERY_POINT_FEEDBACK_FORM_G3 + "recipient_name";
    public static final String DELIVERY_POINT_FEEDBACK_FORM_G3_PRODUCT_STATUS = DELIVERY_POINT_FEEDBACK_FORM_NAME + DELIVERY_POINT_FEEDBACK_FORM_G3 + "product_status";
    public static final String DELIVERY_POINT_FEEDBACK_FORM_G3_DELIVERY_POINT_NAME = DELIVERY_POINT_FEEDBACK_FORM_NAME + DELIVERY_POINT_FEEDBACK_FORM_G3 + "delivery_point_name";
    /**
     * Like the RSO timestamp key, built from TIMESTAMP, giving
     * "/Product_Delivery_Feedback_Form/feedback_frm/ts".
     */
    public static final String DELIVERY_POINT_FEEDBACK_FORM_G3_TIMESTAMP = DELIVERY_POINT_FEEDBACK_FORM_NAME + DELIVERY_POINT_FEEDBACK_FORM_G3 + TIMESTAMP;

    /**
     * Title of the household report; its root and single group "fsr/" follow.
     */
    public static final String HOUSEHOLD_REPORT = "Household Report";
    public static final String HOUSEHOLD_REPORT_FORM = "/Household_Report/";
    /**
     * Group "fsr/", the same text as the audit report block's group below.
     */
    public static final String HOUSEHOLD_REPORT_FORM_FSR_GROUP = "fsr/";
    /**
     * Gives "/Household_Report/fsr/pid".
     */
    public static final String HOUSEHOLD_REPORT_FORM_FSR_GROUP_PLACE_ID = HOUSEHOLD_REPORT_FORM + HOUSEHOLD_REPORT_FORM_FSR_GROUP + "pid";
    public static final String HOUSEHOLD_REPORT_FORM_FSR_GROUP_ROUTE_ID = HOUSEHOLD_REPORT_FORM + HOUSEHOLD_REPORT_FORM_FSR_GROUP + "rid";
    public static final String HOUSEHOLD_REPORT_FORM_FSR_GROUP_TIMESTAMP = HOUSEHOLD_REPORT_FORM + HOUSEHOLD_REPORT_FORM_FSR_GROUP + "ts";
    public static final String HOUSEHOLD_REPORT_FORM_FSR_GROUP_IMEI = HOUSEHOLD_REPORT_FORM + HOUSEHOLD_REPORT_FORM_FSR_GROUP + "imei";
    /**
     * Sign key "/Household_Report/fsr/sign_dt".
     */
    public static final String HOUSEHOLD_REPORT_FORM_FSR_GROUP_SIGN_DATE_TIME = HOUSEHOLD_REPORT_FORM + HOUSEHOLD_REPORT_FORM_FSR_GROUP + "sign_dt";


    /**
     * The constant named FIELD_SERVICE_REPORT holds the title "Audit Report", and its root is
     * "/Audit_Report/". Any string comparison sees only the stored text, not the constant name.
     */
    public static final String FIELD_SERVICE_REPORT = "Audit Report";
    public static final String FIELD_SERVICE_REPORT_FORM = "/Audit_Report/";
    public static final String FIELD_SERVICE_REPORT_FORM_FSR_GROUP = "fsr/";
    /**
     * Resolves to "/Audit_Report/fsr/pid". The keys follow the household report's fsr group,
     * without the sign key.
     */
    public static final String FIELD_SERVICE_REPORT_FORM_FSR_GROUP_PLACE_ID = FIELD_SERVICE_REPORT_FORM + FIELD_SERVICE_REPORT_FORM_FSR_GROUP + "pid";
    public static final String FIELD_SERVICE_REPORT_FORM_FSR_GROUP_ROUTE_ID = FIELD_SERVICE_REPORT_FORM + FIELD_SERVICE_REPORT_FORM_FSR_GROUP + "rid";
    public static final String FIELD_SERVICE_REPORT_FORM_FSR_GROUP_TIMESTAMP = FIELD_SERVICE_REPORT_FORM + FIELD_SERVICE_REPORT_FORM_FSR_GROUP + "ts";
    /**
     * As in the household block, imei and ts are written as literals rather than built from IMEI
     * and TIMESTAMP.
     */
    public static final String FIELD_SERVICE_REPORT_FORM_FSR_GROUP_IMEI = FIELD_SERVICE_REPORT_FORM + FIELD_SERVICE_REPORT_FORM_FSR_GROUP + "imei";


}
