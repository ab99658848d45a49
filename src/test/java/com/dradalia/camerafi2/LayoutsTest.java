/*
 * Checks the app's layout resources against the ids and classes that code expects to find in them,
 * so a renamed id or a changed view class fails here rather than when a screen opens. Three tables
 * drive it, each row being a layout id followed by pairs of a view id and a class. The single test
 * inflates LAYOUTS and PARAMS rows with a plain Activity and CAMERA_LAYOUTS rows with a built
 * MainActivity. For every pair it finds the view and asserts that the view, or for PARAMS its
 * layout params, is an instance of the class. Failure messages name resources by their entry
 * names.
 */
package com.dradalia.camerafi2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.TextureView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dradalia.camerafi2.ui.DrawerBottom;
import com.dradalia.camerafi2.ui.DrawerLeft;
import com.dradalia.camerafi2.ui.DrawerRight;
import com.dradalia.camerafi2.ui.MainLayout;
import com.dradalia.camerafi2.ui.customview.ColorPickerSeekBar;
import com.dradalia.camerafi2.ui.customview.CustomSlidingDrawer;
import com.dradalia.camerafi2.ui.layout.AudioLayout;
import com.dradalia.camerafi2.ui.layout.AudioOneLayout;
import com.dradalia.camerafi2.ui.layout.AudioTwoLayout;
import com.dradalia.camerafi2.ui.layout.CameraSwitchBtnLayout;
import com.dradalia.camerafi2.ui.layout.FilterLayout;
import com.dradalia.camerafi2.ui.layout.ImageLayout;
import com.dradalia.camerafi2.ui.layout.PenLayout;
import com.dradalia.camerafi2.ui.layout.PluginChatOverlayLayout;
import com.dradalia.camerafi2.ui.layout.PluginLayout;
import com.dradalia.camerafi2.ui.layout.PluginSubtitleLayout;
import com.dradalia.camerafi2.ui.layout.TextLayout;
import com.dradalia.camerafi2.ui.layout.ThemeLayout;
import com.dradalia.camerafi2.ui.layout.VideoLayout;
import com.dradalia.camerafi2.ui.layout.VideoOneLayout;
import com.dradalia.camerafi2.ui.layout.VideoTwoLayout;
import com.dradalia.camerafi2.ui.customview.ThicknessPicker;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.kyleduo.switchbutton.SwitchButton;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each layout of the app inflates and holds each view that the code looks up in it, of the class that the
 * code casts it to.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    /** A layout, then pairs of an id that the code looks up in it and the class that the code casts it to. */
    private static final Object[][] LAYOUTS = {
        {R.layout.activity_intro, R.id.ImageViewIntroBackground, ImageView.class, R.id.progressBarIntro, ProgressBar.class},
        {R.layout.activity_app_info, R.id.pager, ViewPager.class},
        {R.layout.app_info_1},
        {R.layout.app_info_2},
        {R.layout.app_info_3, R.id.imageViewBuySdk, View.class, R.id.imageViewAudioFi, View.class,
            R.id.imageViewGScope, View.class, R.id.imageViewStart, View.class},
        {R.layout.activity_viewer_page, R.id.imageViewLeftArrow, ImageView.class, R.id.rLayout_BannerMain, RelativeLayout.class,
            R.id.imageViewYoutubePlayer, ImageView.class, R.id.tab, ViewGroup.class, R.id.viewpager, ViewPager.class},
        {R.layout.custom_tab_icon_and_notification_tab, R.id.viewpagertab, SmartTabLayout.class},
        {R.layout.custom_tab_icon_and_notification_item, R.id.custom_tab_icon, ImageView.class},
        {R.layout.activity_media_file_list, android.R.id.tabhost, FragmentTabHost.class, R.id.real_tabcontent, FrameLayout.class},
        {R.layout.tab_layout, R.id.filelist, ListView.class},
        {R.layout.actionbar_custom_layout, R.id.actionBarTitleImg, ImageView.class, R.id.actionBarTitleText, TextView.class,
            R.id.actionBarBackBtn, RelativeLayout.class},
        {R.layout.activity_listview_chart, R.id.iView_sample, ImageView.class, R.id.listView1, ListView.class},
        {R.layout.activity_shop, R.id.lLayout_subs_monthly, LinearLayout.class, R.id.tView_subs_monthly_detail, TextView.class,
            R.id.tView_purchase_subs_monthly, TextView.class, R.id.lLayout_subs_annually, LinearLayout.class,
            R.id.tView_subs_annually_detail, TextView.class, R.id.tView_purchase_subs_annually, TextView.class,
            R.id.lLayout_purchase_bulk_serialkey, LinearLayout.class, R.id.tView_bulk_serialkey_detail, TextView.class,
            R.id.tView_purchase_bulk_serialkey, TextView.class, R.id.tView_input_serialkey, TextView.class,
            R.id.lLayout_businesspackage_function, LinearLayout.class,
            R.id.rLayout_businesspackage_serialinput_layout, RelativeLayout.class,
            R.id.lLayout_package_business_input, LinearLayout.class, R.id.tView_input_serialkey_business, TextView.class,
            R.id.lLayout_package_business_info, LinearLayout.class, R.id.tView_iteminfo_business_title, TextView.class,
            R.id.lLayout_iteminfo_business, LinearLayout.class, R.id.tView_iteminfo_business_detail, TextView.class,
            R.id.tView_iteminfo_business_moreinfo, TextView.class, R.id.tView_subs_business_type, TextView.class,
            R.id.tView_serialkey_business_email, TextView.class, R.id.tView_serialkey_business_expirydate, TextView.class},
        {R.layout.activity_iteminfo, R.id.tView_iteminfo_title, TextView.class, R.id.lLayout_iteminfo, LinearLayout.class,
            R.id.tView_iteminfo_detail, TextView.class, R.id.tView_iteminfo_moreinfo, TextView.class,
            R.id.tView_subs_type, TextView.class, R.id.tView_serialkey_email, TextView.class,
            R.id.tView_serialkey_expirydate, TextView.class, R.id.iView_Event, ImageView.class,
            R.id.iView_guide_of_businesspackage_and_banner, ImageView.class,
            R.id.lLayout_businesspackage_function, LinearLayout.class,
            R.id.rLayout_businesspackage_serialinput_layout, RelativeLayout.class,
            R.id.lLayout_package_business_input, LinearLayout.class, R.id.tView_input_serialkey_business, TextView.class,
            R.id.lLayout_package_business_info, LinearLayout.class, R.id.tView_iteminfo_business_title, TextView.class,
            R.id.lLayout_iteminfo_business, LinearLayout.class, R.id.tView_iteminfo_business_detail, TextView.class,
            R.id.tView_iteminfo_business_moreinfo, TextView.class, R.id.tView_subs_business_type, TextView.class,
            R.id.tView_serialkey_business_email, TextView.class, R.id.tView_serialkey_business_expirydate, TextView.class},
        {R.layout.drawer_left, R.id.slideHandleButtonLeft, ImageView.class, R.id.SlidingDrawerLeft, SlidingDrawer.class,
            R.id.drawerLeftListview, ListView.class},
        {R.layout.drawer_right, R.id.slideHandleButtonRight, ImageView.class, R.id.SlidingDrawerRight, SlidingDrawer.class,
            R.id.drawerRightListview, ListView.class},
        {R.layout.drawer_left_item, R.id.drawerLeftItemLayout, FrameLayout.class, R.id.drawerLeftItemTopText, TextView.class,
            R.id.drawerLeftItemTopImg, ImageView.class, R.id.drawerLeftItemCenterLayout, FrameLayout.class,
            R.id.drawerLeftItemCenterIcon, ImageView.class, R.id.drawerLeftItemDeleteBtn, ImageView.class,
            R.id.drawerLeftItemEditBtn, ImageView.class},
        {R.layout.layout_video, R.id.videoText, TextView.class, R.id.coupleAudioText, TextView.class,
            R.id.coupleAudioRelativeLayout, RelativeLayout.class, R.id.videoSwitch, SwitchButton.class,
            R.id.CheckBoxPipLayout, RelativeLayout.class, R.id.CheckBoxPip, CheckBox.class,
            R.id.rotation_btn_left, ImageView.class, R.id.rotation_btn_right, ImageView.class,
            R.id.rotation_btn_vertical, ImageView.class, R.id.rotation_btn_horizontal, ImageView.class,
            R.id.rotation_btn_reset, ImageView.class, R.id.rotation_btn, ImageView.class, R.id.rotation_btn_exit, ImageView.class,
            R.id.videoInfo1, TextView.class, R.id.videoInfo2, TextView.class, R.id.rotationLinearLayout, LinearLayout.class,
            R.id.optionsLinearLayout, LinearLayout.class, R.id.textViewEventAction, TextView.class,
            R.id.textViewGoToVideo, TextView.class, R.id.textViewGoToAudio, TextView.class,
            R.id.linearLayoutEventAction, LinearLayout.class},
        {R.layout.layout_audio, R.id.audioText, TextView.class, R.id.coupleVideoText, TextView.class,
            R.id.coupleVideoRelativeLayout, RelativeLayout.class, R.id.audioSwitch, SwitchButton.class,
            R.id.audioInputVolumeBar, ProgressBar.class, R.id.checkBoxRepeat, CheckBox.class,
            R.id.relativeLayoutAudioInputVolumeBar, RelativeLayout.class},
        {R.layout.layout_image, R.id.imageText, TextView.class, R.id.imageSwitch, SwitchButton.class},
        {R.layout.layout_text, R.id.textText, TextView.class, R.id.textSwitch, SwitchButton.class},
        {R.layout.layout_plugin_subtitle, R.id.plugin_subtitleText, TextView.class, R.id.plugin_subtitleSwitch, SwitchButton.class},
        {R.layout.layout_plugin, R.id.plugin_chat_overlay_btn, ImageView.class, R.id.plugin_subtitle_btn, ImageView.class,
            R.id.plugin_ok_btn, ImageView.class},
        {R.layout.layout_theme, R.id.theme_vote_btn, ImageView.class},
        {R.layout.layout_filter, R.id.filter_original_btn, ImageView.class, R.id.filter_fisheye_btn, ImageView.class,
            R.id.filter_emboss_btn, ImageView.class, R.id.filter_mosaic_btn, ImageView.class, R.id.filter_blur_btn, ImageView.class,
            R.id.filter_mono_btn, ImageView.class, R.id.filter_sepia_btn, ImageView.class},
        {R.layout.layout_camera_switch_btn, R.id.layout_camera_switch_rear1, ImageView.class,
            R.id.layout_camera_switch_rear2, ImageView.class, R.id.layout_camera_switch_front, ImageView.class},
        {R.layout.account_list_dialog, R.id.account_list, ListView.class, R.id.account_list_dialog_ok_btn, TextView.class,
            R.id.account_list_dialog_cancel_btn, TextView.class},
        {R.layout.account_list_itmes, R.id.account_img, ImageView.class, R.id.account_name, TextView.class,
            R.id.account_list_item_lay, RelativeLayout.class},
        {R.layout.chat_list_itmes, R.id.layout_writer, LinearLayout.class, R.id.image_writer_photo, CircleImageView.class,
            R.id.text_writer_name, TextView.class, R.id.text_writer_message, TextView.class, R.id.text_write_time, TextView.class},
        {R.layout.chat_list_itmes_hidden_sd, R.id.layout_writer, LinearLayout.class, R.id.image_writer_photo, CircleImageView.class,
            R.id.text_writer_name, TextView.class, R.id.text_writer_message, TextView.class, R.id.text_write_time, TextView.class},
        {R.layout.chat_list_itmes_hidden_hd, R.id.layout_writer, LinearLayout.class, R.id.image_writer_photo, CircleImageView.class,
            R.id.text_writer_name, TextView.class, R.id.text_writer_message, TextView.class, R.id.text_write_time, TextView.class},
        {R.layout.chat_list_itmes_hidden_fhd, R.id.layout_writer, LinearLayout.class, R.id.image_writer_photo, CircleImageView.class,
            R.id.text_writer_name, TextView.class, R.id.text_writer_message, TextView.class, R.id.text_write_time, TextView.class},
        {R.layout.chat_super_recyclerview_itmes, R.id.chat_super_list_itmes_layout, LinearLayout.class,
            R.id.chat_super_list_itmes_image_photo, ImageView.class, R.id.chat_super_list_itmes_display_string, TextView.class},
        {R.layout.custom_toast},
        {R.layout.dialog_custom_vote, R.id.imageViewPreview, ImageView.class, R.id.custom_text_ok_btn, ImageView.class,
            R.id.imageViewFaceSizeUp, ImageView.class, R.id.imageViewFaceSizeDown, ImageView.class,
            R.id.imageViewSelectBackground, ImageView.class, R.id.spinnerShape, Spinner.class,
            R.id.imageViewSelectFace1, ImageView.class, R.id.imageViewSelectFace2, ImageView.class,
            R.id.imageViewSelectFace3, ImageView.class, R.id.imageViewSelectFace4, ImageView.class,
            R.id.imageViewSelectFace5, ImageView.class, R.id.imageViewSelectFace6, ImageView.class},
        {R.layout.spinner_item, R.id.weekofday, TextView.class, R.id.icon, ImageView.class},
        {R.layout.spinner_item2, R.id.weekofday, TextView.class},
        {R.layout.dialog_facebook_guide, R.id.guide_dialog_exit_btn, ImageView.class, R.id.linkImgConnectUSBforFacebook, ImageView.class},
        {R.layout.dialog_guide, R.id.guide_dialog_exit_btn, ImageView.class},
        {R.layout.dialog_facebook_faq, R.id.more_information, TextView.class},
        {R.layout.dialog_fontlist, R.id.fontListView, ListView.class},
        {R.layout.layout_fontlist, R.id.rLayout_font, RelativeLayout.class, R.id.wView_font, WebView.class,
            R.id.tView_font, TextView.class, R.id.iView_font, ImageView.class, R.id.progressBar_Download, ProgressBar.class,
            R.id.iView_download, ImageView.class},
        {R.layout.dialog_gallery, R.id.actionBarBackBtn, RelativeLayout.class, R.id.actionBarDoneBtn, RelativeLayout.class,
            R.id.gallery_dialog_gridView, GridView.class},
        {R.layout.item_gallery, R.id.img, ImageView.class, R.id.item_gallery_lay, RelativeLayout.class},
        {R.layout.dialog_scheduled_live, R.id.actionBarBackBtn, RelativeLayout.class, R.id.actionBarDoneBtn, RelativeLayout.class,
            R.id.dialog_scheduled_live_textview, TextView.class, R.id.dialog_scheduled_live_listview, ListView.class},
        {R.layout.dialog_scheduled_live_item, R.id.dialog_scheduled_live_thumb, ImageView.class,
            R.id.dialog_scheduled_live_title, TextView.class, R.id.dialog_scheduled_live_resolution, TextView.class,
            R.id.dialog_scheduled_live_scheduledStart_time, TextView.class,
            R.id.dialog_scheduled_live_creation_time, TextView.class, R.id.dialog_scheduled_live_item_lay, RelativeLayout.class},
        {R.layout.donutprogress, R.id.donut_progress, DonutProgress.class},
        {R.layout.file_size, R.id.textViewCurrentFileSize, TextView.class},
        {R.layout.item_data_image, R.id.text, TextView.class, R.id.img, ImageView.class, R.id.RelativeLayoutItem, RelativeLayout.class,
            R.id.mediashare, ImageView.class, R.id.imageViewDelete, ImageView.class},
        {R.layout.item_data_video, R.id.text, TextView.class, R.id.img, ImageView.class, R.id.RelativeLayoutItem, RelativeLayout.class,
            R.id.mediashare, ImageView.class, R.id.imageViewDelete, ImageView.class},
        {R.layout.item_data_csv, R.id.text, TextView.class, R.id.img, ImageView.class, R.id.RelativeLayoutItem, RelativeLayout.class,
            R.id.mediashare, ImageView.class},
        {R.layout.live_result_dialog, R.id.liveResultExitBtn, ImageView.class, R.id.liveResultTitle, TextView.class,
            R.id.liveResultThumbnail, ImageView.class, R.id.liveResultTableLayout, TableLayout.class,
            R.id.liveResultTextLikes, TextView.class, R.id.liveResultTextDislikes, TextView.class,
            R.id.live_result_dislike_lay, TableRow.class, R.id.liveResultTextDuration, TextView.class,
            R.id.live_result_duration_lay, TableRow.class, R.id.liveResultTextData, TextView.class,
            R.id.liveResultTextViewCount, TextView.class, R.id.live_result_viewCount_lay, TableRow.class,
            R.id.shareTextBtnLayout, LinearLayout.class, R.id.iView_statistics, ImageView.class, R.id.iView_csvlist, ImageView.class},
        {R.layout.manual_1},
        {R.layout.manual_2},
        {R.layout.manual_3},
        {R.layout.select_poll_background_dialog, R.id.radioButtonImage, RadioButton.class,
            R.id.radioButtonUSBCamera, RadioButton.class, R.id.radioButtonVideo, RadioButton.class,
            R.id.textViewCancel, TextView.class, R.id.textViewOk, TextView.class},
        {R.layout.select_video_source_dialog, R.id.imageViewClose, ImageView.class,
            R.id.imageViewSelectImageFile, ImageView.class, R.id.imageViewSelectVideoFile, ImageView.class},
        {R.layout.serial_key, R.id.buttonCancel, Button.class, R.id.buttonAuthenticate, Button.class,
            R.id.linearLayoutLicenseInfomation, LinearLayout.class, R.id.editTextLicenseInfomation, EditText.class,
            R.id.editTextSerialkey, EditText.class, R.id.spinnerEmail, Spinner.class},
        {R.layout.upgrade_application, R.id.listViewUpgradeApplication, ListView.class, R.id.textViewMessage, TextView.class},
        {R.layout.view_single_finger, R.id.on_view, ImageView.class, R.id.push_view, ImageView.class, R.id.view, ImageView.class},
        {R.layout.view_pen_eraser, R.id.colorpicker, ColorPickerSeekBar.class, R.id.linepicker, ThicknessPicker.class,
            R.id.eraserBtn, ImageView.class, R.id.trashcanBtn, ImageView.class},
        {R.layout.layout_plugin_chat_overlay, R.id.plugin_chatOverlayText, TextView.class, R.id.textViewA, TextView.class,
            R.id.plugin_chatOverlaySwitch, SwitchButton.class, R.id.custom_text_font_colorpicker, ColorPickerSeekBar.class},
        {R.layout.activity_main_side, R.id.main_side_title_lay, RelativeLayout.class,
            R.id.youtube_channel_info_layout, RelativeLayout.class, R.id.youtube_chat_layout, RelativeLayout.class,
            R.id.main_side_super_chat_view, RecyclerView.class, R.id.imgViewCurrentViewers, ImageView.class,
            R.id.textViewCurrentViewers, TextView.class, R.id.youtube_title_text, TextView.class,
            R.id.youtube_share_text, TextView.class, R.id.youtube_share_text_left, ImageView.class,
            R.id.youtube_share_text_right, ImageView.class, R.id.youtube_chat_btn, ImageView.class,
            R.id.youtube_delete_btn, ImageView.class, R.id.youtube_share_btn, ImageView.class,
            R.id.youtube_chat_listview, ListView.class, R.id.youtube_chat_listview_hidden_sd, ListView.class,
            R.id.youtube_chat_listview_hidden_hd, ListView.class, R.id.youtube_chat_listview_hidden_fhd, ListView.class,
            R.id.youtube_chat_text_no_data, LinearLayout.class, R.id.youtube_chat_layout_sd, RelativeLayoutNew.class,
            R.id.youtube_chat_layout_hd, RelativeLayoutNew.class, R.id.youtube_chat_layout_fhd, RelativeLayoutNew.class,
            R.id.layout_sd0, LinearLayout.class, R.id.image_writer_photo_sd0, ImageView.class,
            R.id.text_writer_name_sd0, TextView.class, R.id.text_writer_message_fhd9, TextView.class},
        {R.layout.watermark_dialog, R.id.filelist, ListView.class, R.id.textviewWatermarkImgResizingRatio, TextView.class,
            R.id.seekBarWatermarkImgResizingControl, SeekBar.class, R.id.watermark_dialog_ok_btn, TextView.class,
            R.id.watermark_dialog_cancel_btn, TextView.class, R.id.linearLayoutResizing, LinearLayout.class},
        {R.layout.watermark_dialog_item, R.id.text, TextView.class, R.id.img, ImageView.class, R.id.RelativeLayoutItem, RelativeLayout.class},
        {R.layout.youtube_create_dialog, R.id.create_dialog_gallery_btn, ImageView.class,
            R.id.create_dialog_scheduled_live_btn, ImageView.class, R.id.create_dialog_thumbnail_imageview, ImageView.class,
            R.id.create_dialog_title, EditText.class, R.id.spinnerPrivacy, Spinner.class, R.id.spinnerResolution, Spinner.class,
            R.id.checkboxOrientationLay, FrameLayout.class, R.id.checkboxOrientation, CheckBox.class,
            R.id.youtubeCreateBtn, LinearLayout.class, R.id.create_icon, ImageView.class, R.id.youtubeCreateBtnText, TextView.class,
            R.id.lLayout_youtube_create_dialog_admob, LinearLayout.class},
        {R.layout.activity_event, R.id.checkBoxEventHide, CheckBox.class, R.id.buttonEventVideo, View.class,
            R.id.buttonEventClose, View.class},
        {R.layout.activity_server_select, R.id.editTextServerUrl, EditText.class,
            R.id.editTextStreamKey, EditText.class, R.id.checkBoxRecordOnly, CheckBox.class,
            R.id.buttonCameraMode, View.class, R.id.buttonScreenMode, View.class},
        {R.layout.activity_setting, R.id.checkBoxIncludeChat, CheckBox.class, R.id.checkBoxScreenFab, CheckBox.class,
            R.id.radioSaveInternal, RadioButton.class, R.id.radioSaveSdCard, RadioButton.class,
            R.id.buttonVideoSettings, View.class},
        {R.layout.activity_video_setting},
        {R.layout.dialog_close, R.id.fLayout_close_ad, FrameLayout.class, R.id.buttonCloseExit, View.class,
            R.id.buttonCloseCancel, View.class, R.id.textViewCloseTitle, View.class},
        {R.layout.dialog_custom_text, R.id.custom_text_edit, EditText.class,
            R.id.custom_text_colorpicker, ColorPickerSeekBar.class, R.id.custom_text_font_btn, View.class,
            R.id.custom_text_ok_btn, View.class},
        {R.layout.overlay_menu, R.id.tView_overlay_time, TextView.class, R.id.tView_overlay_viewers, TextView.class,
            R.id.buttonOverlayGo, Button.class, R.id.buttonOverlaySettings, View.class,
            R.id.buttonOverlayShare, View.class, R.id.buttonOverlayExit, View.class},
    };

    /** Layouts of the camera screen, whose views take that screen as their context. */
    private static final Object[][] CAMERA_LAYOUTS = {
        {R.layout.activity_base_layout, R.id.customTextContainer, FrameLayout.class,
            R.id.imageViewCameraSwitch, ImageView.class, R.id.imageViewPrivacy, ImageView.class,
            R.id.imageViewResolution, ImageView.class, R.id.progressBarAudioinput, ProgressBar.class,
            R.id.imageVieUserPhoto, ImageView.class, R.id.imageVieServer, ImageView.class,
            R.id.imageViewHome, ImageView.class, R.id.imageViewPen, ImageView.class,
            R.id.pen_layout, PenLayout.class, R.id.imageViewSetting, ImageView.class,
            R.id.slidingDrawer_Left, DrawerLeft.class, R.id.slidingDrawer_Right, DrawerRight.class,
            R.id.slidingDrawer_Bottom, DrawerBottom.class, R.id.MainTextureViewLayout, RelativeLayout.class,
            R.id.MainTextureView, TextureView.class, R.id.relativeLayoutActionbar, RelativeLayout.class,
            R.id.textViewTime, TextView.class, R.id.linkImgConnectUSBforFacebook, ImageView.class,
            R.id.rtsp_url, TextView.class, R.id.activity_main_side, RelativeLayout.class,
            R.id.imageViewCaptureMode, ImageView.class, R.id.imageViewShot, ImageView.class,
            R.id.imageViewGallery, ImageView.class, R.id.textViewRecordingTime, TextView.class,
            R.id.layoutCameraSwitchBtn, CameraSwitchBtnLayout.class},
        {R.layout.activity_main, R.id.base_layout, MainLayout.class},
        {R.layout.drawer_bottom, R.id.slideHandleButtonBottom, ImageView.class,
            R.id.SlidingDrawerBottom, CustomSlidingDrawer.class, R.id.Video1Layout, VideoOneLayout.class,
            R.id.Video2Layout, VideoTwoLayout.class, R.id.VideoLayout, VideoLayout.class,
            R.id.Audio1Layout, AudioOneLayout.class, R.id.Audio2Layout, AudioTwoLayout.class,
            R.id.AudioLayout, AudioLayout.class, R.id.ImageLayout, ImageLayout.class,
            R.id.TextLayout, TextLayout.class, R.id.FilterLayout, FilterLayout.class,
            R.id.PluginLayout, PluginLayout.class, R.id.PluginChatOverlayLayout, PluginChatOverlayLayout.class,
            R.id.PluginSubtitleLayout, PluginSubtitleLayout.class, R.id.ThemeLayout, ThemeLayout.class},
        {R.layout.layout_video1, R.id.videoText, TextView.class, R.id.coupleAudioText, TextView.class,
            R.id.videoSwitchLayout, RelativeLayout.class, R.id.videoSwitch, SwitchButton.class,
            R.id.CheckBoxPipLayout, RelativeLayout.class, R.id.CheckBoxPip1, CheckBox.class,
            R.id.rotation_btn_left, ImageView.class, R.id.rotation_btn_right, ImageView.class,
            R.id.rotation_btn_vertical, ImageView.class, R.id.rotation_btn_horizontal, ImageView.class,
            R.id.rotation_btn_reset, ImageView.class, R.id.rotation_btn, ImageView.class,
            R.id.effect_btn, ImageView.class, R.id.rotation_btn_exit, ImageView.class,
            R.id.effect_btn_exit, ImageView.class, R.id.videoInfo1, TextView.class, R.id.videoInfo2, TextView.class,
            R.id.rotationLinearLayout, LinearLayout.class, R.id.optionsLinearLayout, LinearLayout.class,
            R.id.effectLinearLayout, LinearLayout.class, R.id.textViewEventAction, TextView.class,
            R.id.textViewGoToVideo, TextView.class, R.id.textViewGoToAudio, TextView.class,
            R.id.linearLayoutMenuEffect, LinearLayout.class, R.id.imageViewReset, ImageView.class,
            R.id.linearLayoutEventAction, LinearLayout.class},
        {R.layout.layout_video2, R.id.videoText, TextView.class, R.id.coupleAudioText, TextView.class,
            R.id.videoSwitch, SwitchButton.class, R.id.CheckBoxPipLayout, RelativeLayout.class,
            R.id.CheckBoxPip2, CheckBox.class, R.id.rotation_btn_left, ImageView.class,
            R.id.rotation_btn_right, ImageView.class, R.id.rotation_btn_vertical, ImageView.class,
            R.id.rotation_btn_horizontal, ImageView.class, R.id.rotation_btn_reset, ImageView.class,
            R.id.rotation_btn, ImageView.class, R.id.effect_btn, ImageView.class,
            R.id.rotation_btn_exit, ImageView.class, R.id.effect_btn_exit, ImageView.class,
            R.id.videoInfo1, TextView.class, R.id.videoInfo2, TextView.class,
            R.id.rotationLinearLayout, LinearLayout.class, R.id.optionsLinearLayout, LinearLayout.class,
            R.id.effectLinearLayout, LinearLayout.class, R.id.textViewEventAction, TextView.class,
            R.id.textViewGoToVideo, TextView.class, R.id.textViewGoToAudio, TextView.class,
            R.id.linearLayoutMenuEffect, LinearLayout.class, R.id.imageViewReset, ImageView.class,
            R.id.linearLayoutEventAction, LinearLayout.class},
    };

    /** A layout, then pairs of an id and the layout params class that the code casts that view's params to. */
    private static final Object[][] PARAMS = {
        {R.layout.drawer_left_item, R.id.drawerLeftItemCenterLayout, LinearLayout.LayoutParams.class,
            R.id.drawerLeftItemCenterIcon, FrameLayout.LayoutParams.class},
        {R.layout.view_single_finger, R.id.view, FrameLayout.LayoutParams.class, R.id.push_view, FrameLayout.LayoutParams.class,
            R.id.on_view, FrameLayout.LayoutParams.class},
        {R.layout.dialog_custom_vote, R.id.imageViewSelectBackground, RelativeLayout.LayoutParams.class,
            R.id.imageViewSelectFace1, RelativeLayout.LayoutParams.class, R.id.imageViewSelectFace6, RelativeLayout.LayoutParams.class},
        {R.layout.live_result_dialog, R.id.liveResultThumbnail, LinearLayout.LayoutParams.class,
            R.id.liveResultTableLayout, LinearLayout.LayoutParams.class},
    };

    /**
     * All three tables run in this one test, so the first failing pair throws and stops the rest;
     * its message names the layout and id so the failing entry can be found.
     */
    @Test
    public void eachLayoutHoldsTheViewsThatTheCodeLooksUp() {
        // A built and set-up Activity, not the application, serves as the context, so inflation
        // goes through an activity's context and theme; the PARAMS loop below reuses it.
        Context context = Robolectric.buildActivity(Activity.class).setup().get();
        // Rows with only a layout id, such as manual_1, app_info_1 or custom_toast, have no pairs,
        // so for them the only check is that the layout inflates and returns a view.
        checkViews(context, LAYOUTS);
        // Building MainActivity with setup() takes it through create, start and resume before any
        // camera row is inflated with it, giving those views the camera screen as their context;
        // it is a separate instance from the plain Activity used for the other tables.
        checkViews(Robolectric.buildActivity(MainActivity.class).setup().get(), CAMERA_LAYOUTS);
        // PARAMS rows have the same layout-then-pairs shape, but the class in each pair is
        // compared with the view's LayoutParams rather than with the view itself.
        for (Object[] row : PARAMS) {
            // Each row is inflated fresh, so a layout listed in both LAYOUTS and PARAMS, such as
            // drawer_left_item, is inflated twice and the two checks share no views.
            View root = inflate(context, (Integer) row[0]);
            // Pairs start at index 1 and step by two. For the drawer_left_item row here (length
            // 5), i takes 1 and then 3, with the id at i and the class at i+1. A row of even
            // length would make row[i + 1] run past the end and throw
            // ArrayIndexOutOfBoundsException.
            for (int i = 1; i < row.length; i += 2) {
                // row[0] goes in as an Object because find uses the layout only to build its
                // failure message.
                View view = find(root, row[0], (Integer) row[i]);
                // A child's LayoutParams class comes from its parent in the XML; a child of a
                // FrameLayout, for instance, gets FrameLayout.LayoutParams. This check therefore
                // fails when a parent's type no longer matches the params class that code casts
                // to. isInstance also accepts subclasses of the expected class, and the message
                // reports the actual class found.
                assertTrue(name(row[0]) + "/" + name(row[i]) + " has " + view.getLayoutParams().getClass().getName(),
                        ((Class<?>) row[i + 1]).isInstance(view.getLayoutParams()));
            }
        }
    }

    /**
     * Shared by LAYOUTS and CAMERA_LAYOUTS: the caller's context decides how every row of the
     * given table is inflated, and each pair is checked against the view itself. Rows run in table
     * order, and the first missing id or wrong class throws an AssertionError that ends the test.
     */
    private static void checkViews(Context context, Object[][] layouts) {
        for (Object[] row : layouts) {
            // The (Integer) casts unbox the R constants, which autoboxing stored as Integer
            // objects in the Object[] rows; a row whose first element is not an Integer would fail
            // with ClassCastException before any assertion.
            View root = inflate(context, (Integer) row[0]);
            // For the activity_intro row, i=1 checks ImageViewIntroBackground against ImageView
            // and i=3 checks progressBarIntro against ProgressBar. Rows listing View.class only
            // prove that the id exists, while rows naming SwitchButton or CircleImageView require
            // that class or a subclass.
            for (int i = 1; i < row.length; i += 2) {
                // find asserts the id exists first. Without that, a missing view would throw
                // NullPointerException while the message below is being built, because the message
                // calls view.getClass() before assertTrue runs.
                View view = find(root, row[0], (Integer) row[i]);
                assertTrue(name(row[0]) + "/" + name(row[i]) + " is a " + view.getClass().getName(),
                        ((Class<?>) row[i + 1]).isInstance(view));
            }
        }
    }

    /**
     * Inflates one layout as a detached tree and returns its root view; both loops call it once
     * per row.
     */
    private static View inflate(Context context, int layout) {
        // A throwaway FrameLayout as parent with attachToRoot false makes LayoutInflater create
        // the root's LayoutParams from that parent and the root's layout_ attributes, without
        // adding the root to it. inflate then returns the layout's own root, not the parent. The
        // parent's type affects only the root's params; views inside the layout take their params
        // from their XML parents.
        View root = LayoutInflater.from(context).inflate(layout, new FrameLayout(context), false);
        // Labels a failure with the layout's entry name, for example activity_intro.
        assertNotNull(name(layout), root);
        return root;
    }

    /**
     * Looks the id up anywhere in the tree, the root included. When an id repeats within one
     * layout, findViewById returns the first match in its depth-first traversal, so only that copy
     * is checked.
     */
    private static View find(View root, Object layout, int id) {
        View view = root.findViewById(id);
        // A failure reads like "tab_layout has no filelist", naming both the layout and the id by
        // their entry names.
        assertNotNull(name(layout) + " has no " + name(id), view);
        return view;
    }

    /**
     * Turns an R id into its entry name (the x in R.id.x or R.layout.x) through the running app's
     * Resources. Framework ids such as android.R.id.tabhost resolve as well. An id the Resources
     * do not know makes getResourceEntryName throw Resources.NotFoundException, which fails the
     * test with that exception instead of the intended message.
     */
    private static String name(Object res) {
        // res is typed as Object so that table entries and int ids can share this helper; int
        // arguments are autoboxed on the call, and the cast unboxes them here.
        return RuntimeEnvironment.getApplication().getResources().getResourceEntryName((Integer) res);
    }
}
