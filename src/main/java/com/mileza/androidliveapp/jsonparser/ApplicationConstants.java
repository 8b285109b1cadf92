package com.mileza.androidliveapp.jsonparser;

/**
 * The content server's address and answer words, and the keys under which the app keeps its data
 * in SessionData.
 */
public class ApplicationConstants {

    /**
     * Base address of the content server, ending in "/". Set with the system property
     * androidliveapp.webservice.url; by default the server on this machine.
     */
    public static final String WEBSERVICE_URL = System.getProperty("androidliveapp.webservice.url", "http://127.0.0.1:8089/");

    // Answers of the content server
    public static final String WEBSERVICE_STATUS = "Status";
    public static final String WEBSERVICE_MESSAGES = "Message";
    public static final String WEBSERVICE_ST_SUCCESS = "Success";
    public static final String WEBSERVICE_ST_FAILED = "Failed";

    // Keys of outside services: placeholders, the app has none of its own
    public static final String FLOOPSDK_KEY = "YOUR_FLOOPSDK_KEY";
    public static final String PROJECT_NUMBER_FROM_GOOGLE = "YOUR_GCM_SENDER_ID";

    // Folders on external storage
    public static final String SD_CARD_FOLDER_NAME = "AndroidLiveApp";
    public static final String SD_CARD_SELFIE_FOLDER_NAME = "AndroidLiveAppSelfies";

    // Values of CAMERA_POSITION
    public static final String CAM_FRONT = "Front";
    public static final String CAM_BACK = "Back";

    // Suffixes after a magnet id: the same names as the lists of a getMagnetById answer
    public static final String SAVE_MAGNET_OBJECTS = "Magnet_Objects";
    public static final String SAVE_MAGNET_WTC = "Magnet_WTC";
    public static final String SAVE_ANIMATION_DETAILS = "Animation_Details";
    public static final String SAVE_ANIMATION_POINTS = "Animation_Points";
    public static final String SAVE_MAGNET_ANIMATION_AUDIO_VIDEO = "Animation_AudioVideo";
    public static final String SAVE_GIFTS = "Story_Gifts";

    // SessionData keys
    public static final String ALL_MAGNETS_RESPONSE = "ALL_MAGNETS_RESPONSE";
    public static final String ALL_MAGNETS_LIST = "ALL_MAGNETS_LIST";
    public static final String ALL_MAGNETS_QUESTIONS = "ALL_MAGNETS_QUESTIONS";
    public static final String ALL_MAGNETS_CATEGORY_LIST = "ALL_MAGNETS_CATEGORY_LIST";
    public static final String ALL_CARDS_CATEGORY_LIST = "ALL_CARDS_CATEGORY_LIST";
    public static final String SAVE_MAGNET_ANIMATION_WEBSERVICE = "SAVE_MAGNET_ANIMATION_WEBSERVICE";
    public static final String SELECTED_MAGNET_ID = "SELECTED_MAGNET_ID";
    public static final String MAGNET_NAME = "MAGNET_NAME";
    public static final String MAGNET_DESCRIPTION = "MAGNET_DESCRIPTION";
    public static final String PROGRESS_POSITION = "PROGRESS_POSITION";
    public static final String SCREEN_HEIGHT = "SCREEN_HEIGHT";
    public static final String SCREEN_WIDTH = "SCREEN_WIDTH";
    public static final String JSON_FOR_JS = "JSON_FOR_JS";
    public static final String ADD_UNIQUE_QUESTIONS_EVERYTIME = "ADD_UNIQUE_QUESTIONS_EVERYTIME";
    public static final String CHEAT_ANIMATION_ARRAYLIST = "CHEAT_ANIMATION_ARRAYLIST";
    public static final String CAMERA_POSITION = "CAMERA_POSITION";
    public static final String DRAG_DROP_SHARE_SALFIE_SPRITE_ID = "DRAG_DROP_SHARE_SALFIE_SPRITE_ID";
    public static final String AR_SELFIE_PATH = "AR_SELFIE_PATH";
    public static final String AR_SELFIE_FRAME_IMAGE = "AR_SELFIE_FRAME_IMAGE";
    public static final String AR_SELFIE_FRAME_WIDTH = "AR_SELFIE_FRAME_WIDTH";
    public static final String AR_SELFIE_FRAME_HEIGHT = "AR_SELFIE_FRAME_HEIGHT";
    public static final String AR_SELFIE_FRAME_DURATION = "AR_SELFIE_FRAME_DURATION";
    public static final String SAVE_AR_SELFIE = "SAVE_AR_SELFIE";
    public static final String SAVE_AR_SELFIE_URL = "SAVE_AR_SELFIE_URL";
    public static final String SAVE_AR_SELFIE_URL_FLAG = "SAVE_AR_SELFIE_URL_FLAG";
}
