/*
 * Builds and shows custom modal dialogs for an Activity: variants with one, two or three bottom
 * buttons, countdown variants whose first button stays locked for a moment, and a button-less
 * prompt pinned to the top-left that closes itself. The button variants share one recipe: create a
 * dialog_1 Dialog, inflate a layout, size it to the screen width less 40 dp, colour the title
 * through BusinessUtil, then wire each bottom button to call the caller's
 * DialogInterface.OnClickListener with (null, 0) and dismiss. Overloads differ mainly in whether
 * the title, message and labels arrive as resource ids or strings, and in whether the Dialog is
 * returned. The countdown variants keep their only state in the first button's text and advance it
 * with a Runnable posted on the ActivityFrame handler. All methods are static and must be called
 * on the UI thread, as they create and show views.
 */
package com.soltenor.ytnovel.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.app.MyApp;

/**
 * 弹出框工具类
 * 
 */

public class DialogUtil {

    /**
     * 显示一个按钮的对话框
     * 
     * @param activity
     * @param titleId
     * @param msgId
     * @param button1Id
     * @param button1ClickListener
     * @param cancelable
     */
    public static void showOneButtonDialog(final Activity activity, int titleId, int msgId,
            int button1Id, final DialogInterface.OnClickListener button1ClickListener, boolean cancelable) {
        // The activity must be non-null and still alive when this overload is called, because the
        // message is resolved through it and the dialog window is attached to it.
        String message = activity.getString(msgId);
        final Dialog dialog = new Dialog(activity, R.style.dialog_1);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.yt_view_dialog_one_button, null);
        // Width is MethodsUtil.getScreenWidth() minus 40 times getScreenDensity(), truncated to
        // int, so the dialog sits inset from the screen edges; e.g. a width of 1080 with density
        // 3.0 gives 1080 - 120 = 960, while the height wraps the content.
        dialog.addContentView(dialogView, new ViewGroup.LayoutParams(MethodsUtil.getScreenWidth()
                - (int) (MethodsUtil.getScreenDensity() * 40), ViewGroup.LayoutParams.WRAP_CONTENT));
        // Touching outside never closes this dialog; it closes through its button, or through Back
        // when cancelable is true.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(cancelable);

        // 设置标题背景颜色
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
        // The title background is read from BusinessUtil each time a dialog is built, so a colour
        // change there shows up in the next dialog rather than in one already on screen.
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        // The title string is resolved through the application instance MyApp.mInstance, not
        // through the activity.
        tvTitle.setText(MyApp.mInstance.getString(titleId));

        ((TextView) dialogView.findViewById(R.id.tvMessage)).setText(message);
        Button buttonOne = (Button) dialogView.findViewById(R.id.buttonOne);
        // The single button takes BusinessUtil's selected colour; the message keeps the colour set
        // in the layout.
        buttonOne.setTextColor(BusinessUtil.getSelectedColor());

        buttonOne.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The caller's listener receives a null DialogInterface and which = 0, so it
                // cannot use either argument to tell buttons apart or to dismiss the dialog; a
                // null listener simply makes the button a close button.
                if (button1ClickListener != null) {
                    button1ClickListener.onClick(null, 0);
                }
                // Dismiss runs after the listener returns, so the listener still sees this dialog
                // on screen; if the listener throws, the dismiss is skipped.
                dialog.dismiss();
            }
        });
        buttonOne.setText(MyApp.mInstance.getString(button1Id));
        dialog.show();
    }

    /**
     * 显示一个按钮的对话框
     * 
     * @param activity
     * @param titleId
     * @param message
     * @param button1Id
     * @param button1ClickListener
     * @param cancelable
     */
    public static void showOneButtonDialog(final Activity activity, int titleId, String message,
            int button1Id, final DialogInterface.OnClickListener button1ClickListener, boolean cancelable) {
        // When the activity is null or finishing, nothing is shown and the call returns quietly,
        // so no window is attached to an activity that is going away.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(activity, R.style.dialog_1);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.yt_view_dialog_one_button, null);
        dialog.addContentView(dialogView, new ViewGroup.LayoutParams(MethodsUtil.getScreenWidth()
                - (int) (MethodsUtil.getScreenDensity() * 40), ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);

        // 设置标题背景颜色
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        // Only the title and the button label are resolved from resource ids here; the message is
        // shown as given.
        tvTitle.setText(MyApp.mInstance.getString(titleId));

        ((TextView) dialogView.findViewById(R.id.tvMessage)).setText(message);
        Button buttonOne = (Button) dialogView.findViewById(R.id.buttonOne);
        buttonOne.setTextColor(BusinessUtil.getSelectedColor());

        // Same contract as the other buttons: listener first with (null, 0), then dismiss.
        buttonOne.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (button1ClickListener != null) {
                    button1ClickListener.onClick(null, 0);
                }
                dialog.dismiss();
            }
        });
        buttonOne.setText(MyApp.mInstance.getString(button1Id));
        dialog.show();
    }

    /**
     * 显示一个按钮的对话框
     * 
     * @param activity
     * @param title
     * @param message
     * @param button1Id
     * @param button1ClickListener
     * @param cancelable
     */
    public static void showOneButtonDialog(final Activity activity, String title, String message,
            int button1Id, final DialogInterface.OnClickListener button1ClickListener, boolean cancelable) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(activity, R.style.dialog_1);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.yt_view_dialog_one_button, null);
        dialog.addContentView(dialogView, new ViewGroup.LayoutParams(MethodsUtil.getScreenWidth()
                - (int) (MethodsUtil.getScreenDensity() * 40), ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);

        // 设置标题背景颜色
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        // Both title and message are taken as text, so the caller resolves any resources before
        // calling.
        tvTitle.setText(title);

        ((TextView) dialogView.findViewById(R.id.tvMessage)).setText(message);
        Button buttonOne = (Button) dialogView.findViewById(R.id.buttonOne);
        buttonOne.setTextColor(BusinessUtil.getSelectedColor());

        buttonOne.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (button1ClickListener != null) {
                    button1ClickListener.onClick(null, 0);
                }
                dialog.dismiss();
            }
        });
        buttonOne.setText(MyApp.mInstance.getString(button1Id));
        dialog.show();
    }

    /**
     * 显示一个按钮的对话框
     * 
     * @param activity
     * @param title
     * @param message
     * @param buttonText
     * @param button1ClickListener
     * @param cancelable
     */
    public static void showOneButtonDialog(Activity activity, String title, String message,
            String buttonText, final DialogInterface.OnClickListener button1ClickListener, boolean cancelable) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(activity, R.style.dialog_1);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.yt_view_dialog_one_button, null);
        dialog.addContentView(dialogView, new ViewGroup.LayoutParams(MethodsUtil.getScreenWidth()
                - (int) (MethodsUtil.getScreenDensity() * 40), ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);
        // The cancelable flag is applied here, so Back cancels this dialog only when it is true.
        dialog.setCancelable(cancelable);

        // 设置标题背景颜色
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        tvTitle.setText(title);

        ((TextView) dialogView.findViewById(R.id.tvMessage)).setText(message);
        Button buttonOne = (Button) dialogView.findViewById(R.id.buttonOne);
        buttonOne.setTextColor(BusinessUtil.getSelectedColor());

        buttonOne.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (button1ClickListener != null) {
                    button1ClickListener.onClick(null, 0);
                }
                dialog.dismiss();
            }
        });
        // The label is shown exactly as passed in; nothing is looked up from resources.
        buttonOne.setText(buttonText);
        dialog.show();
    }

    /**
     * 显示两个按钮的对话框
     * 
     * @param activity
     * @param titleId
     * @param msgId
     * @param button1Id
     * @param button1ClickListener
     * @param button2Id
     * @param button2ClickListener
     * @param cancelable
     */
    public static void showTwoButtonDialog(Activity activity, int titleId, int msgId, int button1Id,
            DialogInterface.OnClickListener button1ClickListener, int button2Id,
            DialogInterface.OnClickListener button2ClickListener, boolean cancelable) {
        // Resolves the message from msgId through the activity, then hands off to the
        // String-message overload, which runs the finishing check and builds the dialog.
        String message = activity.getString(msgId);
        showTwoButtonDialog(activity, titleId, message, button1Id, button1ClickListener, button2Id,
                button2ClickListener, cancelable);
    }

    /**
     * 显示两个按钮的对话框
     * 
     * @param activity
     * @param titleId
     * @param message
     * @param button1Id
     * @param button1ClickListener
     * @param button2Id
     * @param button2ClickListener
     * @param cancelable
     */
    public static void showTwoButtonDialog(final Activity activity, int titleId, String message,
            int button1Id, final DialogInterface.OnClickListener button1ClickListener, int button2Id,
            final DialogInterface.OnClickListener button2ClickListener, boolean cancelable) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(activity, R.style.dialog_1);
        // The two-button layout must contain views with ids tvTitle, tvMessage, buttonOne and
        // buttonTwo, since each one is looked up and used directly.
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.yt_view_dialog_two_button, null);
        dialog.addContentView(dialogView, new ViewGroup.LayoutParams(MethodsUtil.getScreenWidth()
                - (int) (MethodsUtil.getScreenDensity() * 40), ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(cancelable);

        // 设置标题背景颜色
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        tvTitle.setText(MyApp.mInstance.getString(titleId));

        ((TextView) dialogView.findViewById(R.id.tvMessage)).setText(message);
        Button buttonOne = (Button) dialogView.findViewById(R.id.buttonOne);
        // Only buttonOne is recoloured; buttonTwo keeps the text colour its layout gives it, which
        // marks the first button as the primary choice.
        buttonOne.setTextColor(BusinessUtil.getSelectedColor());

        buttonOne.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (button1ClickListener != null) {
                    button1ClickListener.onClick(null, 0);
                }
                dialog.dismiss();
            }
        });
        // TextView.setText(int) treats the id as a string resource and resolves it through the
        // button's own context, unlike the title, which goes through MyApp.
        buttonOne.setText(button1Id);

        Button buttonTwo = (Button) dialogView.findViewById(R.id.buttonTwo);
        // Button two follows the same contract as button one: its own listener with (null, 0),
        // then dismiss.
        buttonTwo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (button2ClickListener != null) {
                    button2ClickListener.onClick(null, 0);
                }
                dialog.dismiss();
            }
        });
        // The second label is also given as a resource id and resolved by the button.
        buttonTwo.setText(button2Id);
        dialog.show();
    }

    /**
     * 显示两个按钮的对话框
     * 
     * @param activity
     * @param titleId
     * @param message
     * @param button1Id
     * @param button1ClickListener
     * @param button2Text
     * @param button2ClickListener
     * @param cancelable
     */
    public static void showTwoButtonDialog(Activity activity, int titleId, String message, int button1Id,
            DialogInterface.OnClickListener button1ClickListener, String button2Text,
            final DialogInterface.OnClickListener button2ClickListener, boolean cancelable) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(activity, R.style.dialog_1);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.yt_view_dialog_two_button, null);
        dialog.addContentView(dialogView, new ViewGroup.LayoutParams(MethodsUtil.getScreenWidth()
                - (int) (MethodsUtil.getScreenDensity() * 40), ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);

        // 设置标题背景颜色
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        // In this overload the title comes from a resource id, the first label from a resource id
        // and the second label from text.
        tvTitle.setText(MyApp.mInstance.getString(titleId));

        ((TextView) dialogView.findViewById(R.id.tvMessage)).setText(message);
        Button buttonOne = (Button) dialogView.findViewById(R.id.buttonOne);
        buttonOne.setTextColor(BusinessUtil.getSelectedColor());

        buttonOne.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (button1ClickListener != null) {
                    button1ClickListener.onClick(null, 0);
                }
                dialog.dismiss();
            }
        });
        buttonOne.setText(button1Id);

        Button buttonTwo = (Button) dialogView.findViewById(R.id.buttonTwo);
        buttonTwo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (button2ClickListener != null) {
                    button2ClickListener.onClick(null, 0);
                }
                dialog.dismiss();
            }
        });
        // The second label is plain text here, so callers can build it at runtime.
        buttonTwo.setText(button2Text);
        dialog.show();
    }

    /**
     * 显示两个按钮的对话框
     * 
     * @param activity
     * @param titleId
     * @param message
     * @param button1Text
     * @param button1ClickListener
     * @param button2Text
     * @param button2ClickListener
     * @param cancelable
     */
    public static void showTwoButtonDialog(Activity activity, int titleId, String message,
            String button1Text, DialogInterface.OnClickListener button1ClickListener, String button2Text,
            final DialogInterface.OnClickListener button2ClickListener, boolean cancelable) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(activity, R.style.dialog_1);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.yt_view_dialog_two_button, null);
        dialog.addContentView(dialogView, new ViewGroup.LayoutParams(MethodsUtil.getScreenWidth()
                - (int) (MethodsUtil.getScreenDensity() * 40), ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);

        // 设置标题背景颜色
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        // Only the title is resolved from a resource; both labels and the message are taken as
        // text.
        tvTitle.setText(MyApp.mInstance.getString(titleId));

        ((TextView) dialogView.findViewById(R.id.tvMessage)).setText(message);
        Button buttonOne = (Button) dialogView.findViewById(R.id.buttonOne);
        buttonOne.setTextColor(BusinessUtil.getSelectedColor());

        buttonOne.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (button1ClickListener != null) {
                    button1ClickListener.onClick(null, 0);
                }
                dialog.dismiss();
            }
        });
        buttonOne.setText(button1Text);

        Button buttonTwo = (Button) dialogView.findViewById(R.id.buttonTwo);
        buttonTwo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (button2ClickListener != null) {
                    button2ClickListener.onClick(null, 0);
                }
                dialog.dismiss();
            }
        });
        buttonTwo.setText(button2Text);
        dialog.show();
    }

    /**
     * 显示三个按钮的对话框
     * 
     * @param activity
     * @param title
     * @param message
     * @param button1Text
     * @param button1ClickListener
     * @param button2Text
     * @param button2ClickListener
     * @param button3Text
     * @param button3ClickListener
     * @param cancelable
     */
    public static void showThreeButtonDialog(Activity activity, String title, String message,
            String button1Text, DialogInterface.OnClickListener button1ClickListener, String button2Text,
            final DialogInterface.OnClickListener button2ClickListener, String button3Text,
            final DialogInterface.OnClickListener button3ClickListener, boolean cancelable) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(activity, R.style.dialog_1);
        // The three-button layout must also hold a view with id buttonThree; the two-button layout
        // would not satisfy this method.
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.yt_view_dialog_three_button,
                null);
        dialog.addContentView(dialogView, new ViewGroup.LayoutParams(MethodsUtil.getScreenWidth()
                - (int) (MethodsUtil.getScreenDensity() * 40), ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(cancelable);

        // 设置标题背景颜色
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        tvTitle.setText(title);

        ((TextView) dialogView.findViewById(R.id.tvMessage)).setText(message);
        Button buttonOne = (Button) dialogView.findViewById(R.id.buttonOne);
        buttonOne.setTextColor(BusinessUtil.getSelectedColor());

        buttonOne.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (button1ClickListener != null) {
                    button1ClickListener.onClick(null, 0);
                }
                dialog.dismiss();
            }
        });
        buttonOne.setText(button1Text);

        Button buttonTwo = (Button) dialogView.findViewById(R.id.buttonTwo);
        buttonTwo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (button2ClickListener != null) {
                    button2ClickListener.onClick(null, 0);
                }
                dialog.dismiss();
            }
        });
        buttonTwo.setText(button2Text);

        // The third button gets neither the selected colour nor special handling beyond its label
        // size below.
        Button buttonThree = (Button) dialogView.findViewById(R.id.buttonThree);
        buttonThree.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (button3ClickListener != null) {
                    button3ClickListener.onClick(null, 0);
                }
                dialog.dismiss();
            }
        });
        buttonThree.setText(button3Text);

        // Long third labels drop to 14 sp: a 7-character label such as "Details" gets 14 sp, while
        // a 6-character one keeps the layout's size. The test counts characters, not the rendered
        // width, and needs button3Text to be non-null.
        if (button3Text.length() >= 7) {
            buttonThree.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        dialog.show();
    }

    /**
     * 显示拥有两个按钮的对话框
     * 
     * @param activity
     * @param title
     * @param message
     * @param button1Text
     * @param button1ClickListener
     * @param button2Text
     * @param button2ClickListener
     * @param cancelable
     */
    public static Dialog showTwoButtonDialog(Activity activity, String title, String message,
            String button1Text, DialogInterface.OnClickListener button1ClickListener, String button2Text,
            final DialogInterface.OnClickListener button2ClickListener, boolean cancelable) {
        // Starts as null so the early exit can return it; callers get null instead of a dialog
        // when the activity is gone and must check for it before use.
        Dialog dialog = null;
        if (activity == null || activity.isFinishing()) {
            return dialog;
        }
        dialog = new Dialog(activity, R.style.dialog_1);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.yt_view_dialog_two_button, null);
        dialog.addContentView(dialogView, new ViewGroup.LayoutParams(MethodsUtil.getScreenWidth()
                - (int) (MethodsUtil.getScreenDensity() * 40), ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(cancelable);

        // 设置标题背景颜色
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        tvTitle.setText(title);

        ((TextView) dialogView.findViewById(R.id.tvMessage)).setText(message);
        Button buttonOne = (Button) dialogView.findViewById(R.id.buttonOne);
        buttonOne.setTextColor(BusinessUtil.getSelectedColor());
        // The listeners need this final copy because dialog is assigned twice, so the anonymous
        // classes below cannot capture it directly.
        final Dialog temp = dialog;
        buttonOne.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (button1ClickListener != null) {
                    button1ClickListener.onClick(null, 0);
                }
                temp.dismiss();
            }
        });
        buttonOne.setText(button1Text);

        Button buttonTwo = (Button) dialogView.findViewById(R.id.buttonTwo);
        buttonTwo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (button2ClickListener != null) {
                    button2ClickListener.onClick(null, 0);
                }
                temp.dismiss();
            }
        });
        buttonTwo.setText(button2Text);
        dialog.show();
        // The dialog is returned already showing, so callers can keep it to dismiss it later or to
        // attach more listeners.
        return dialog;
    }

    /**
     * 无按钮对话框
     * 
     * @param activity
     * @param message
     */
    public static void showNoButtonDialog(final Activity activity, String message) {
        // Uses the dialog_5 style and the full screen width, unlike the button dialogs; the layout
        // needs a tvPrompt view, and the activity must be non-null and alive, since no guard runs
        // first.
        final Dialog dialog = new Dialog(activity, R.style.dialog_5);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.yt_view_dialog_no_button, null);
        // 设置宽度
        dialog.addContentView(dialogView, new ViewGroup.LayoutParams(MethodsUtil.getScreenWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView msgView = (TextView) dialogView.findViewById(R.id.tvPrompt);
        msgView.setText(message);
        // 设置对话框在左上角
        dialog.getWindow().getAttributes().gravity = Gravity.TOP | Gravity.LEFT;
        dialog.getWindow().getAttributes().x = 0;
        dialog.getWindow().getAttributes().y = 0;
        // 设置点击外部时dialog消失
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // 6秒后自动关闭
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Skips dismissing when the activity was destroyed during the 6000 ms delay,
                // because its window is gone, or when a tap outside already closed the prompt;
                // Activity.isDestroyed needs API level 17 or later.
                if (!activity.isDestroyed() && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, 6000);

    }

    /**
     * 显示拥有两个按钮的对话框，第一个按钮倒计时结束后才可点击
     * 
     * @param activity
     * @param title
     * @param message
     * @param button1Text
     * @param button1ClickListener
     * @param button2Text
     * @param button2ClickListener
     * @param cancelable
     */
    public static Dialog showTwoButtonCountDownDialog(final ActivityFrame activity, String title,
            String message, final String button1Text,
            final DialogInterface.OnClickListener button1ClickListener, String button2Text,
            final DialogInterface.OnClickListener button2ClickListener, boolean cancelable) {
        // Returns null without showing anything when the activity is null or finishing, just like
        // the returning two-button overload.
        Dialog dialog = null;
        if (activity == null || activity.isFinishing()) {
            return dialog;
        }
        dialog = new Dialog(activity, R.style.dialog_1);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.yt_view_dialog_two_button, null);
        dialog.addContentView(dialogView, new ViewGroup.LayoutParams(MethodsUtil.getScreenWidth()
                - (int) (MethodsUtil.getScreenDensity() * 40), ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(cancelable);

        // 设置标题背景颜色
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        tvTitle.setText(title);

        ((TextView) dialogView.findViewById(R.id.tvMessage)).setText(message);
        // buttonOne is final so the countdown Runnable can later rewrite its text, colour and
        // clickability.
        final Button buttonOne = (Button) dialogView.findViewById(R.id.buttonOne);
        buttonOne.setTextColor(BusinessUtil.getSelectedColor());
        final Dialog temp = dialog;
        buttonOne.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (button1ClickListener != null) {
                    button1ClickListener.onClick(null, 0);
                }
                temp.dismiss();
            }
        });
        // This plain label is replaced below by the locked "(1S)" text before the dialog is shown.
        buttonOne.setText(button1Text);

        Button buttonTwo = (Button) dialogView.findViewById(R.id.buttonTwo);
        buttonTwo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (button2ClickListener != null) {
                    button2ClickListener.onClick(null, 0);
                }
                temp.dismiss();
            }
        });
        buttonTwo.setText(button2Text);
        // 读取按钮文字末尾 "(nS)" 中的秒数，每秒减一
        final Runnable countDown = new Runnable() {
            public void run() {
                // The button text is the only countdown state: each tick reads the remaining
                // seconds back from it, so no other code may change buttonOne's text while the
                // countdown runs.
                String countStr = buttonOne.getText().toString();
                // Takes the single character third from the end, the digit just before "S)"; e.g.
                // "OK(1S)" has length 6, so substring(3, 4) gives "1". Only a one-digit count can
                // be read this way.
                countStr = countStr.substring(countStr.length() - 3, countStr.length() - 2);
                // A non-digit character throws NumberFormatException, and a text shorter than
                // three characters throws StringIndexOutOfBoundsException; both are caught and
                // printed, which ends the countdown with the button still locked.
                try {
                    int count = Integer.valueOf(countStr);
                    // Starting from "(1S)": the first tick reads 1, shows "(0S)" and posts again;
                    // the second tick reads 0 and unlocks the button. The button therefore becomes
                    // usable about two seconds after the dialog appears.
                    if (count > 0) {
                        buttonOne.setText(button1Text + "(" + (count - 1) + "S)");
                        // The Runnable posts itself again on the activity's handler, and that
                        // repost is what drives the next tick; a tick touches buttonOne directly,
                        // so the handler has to run on the UI thread.
                        activity.getHandler().postDelayed(this, 1000);
                    } else {
                        // At zero the button gets back the selected colour and the bare label,
                        // becomes clickable, and nothing more is posted.
                        buttonOne.setTextColor(BusinessUtil.getSelectedColor());
                        buttonOne.setText(button1Text);
                        buttonOne.setClickable(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // This call has to come after setOnClickListener, because setting a click listener makes a
        // view clickable again; while the button is unclickable, taps on it do nothing.
        buttonOne.setClickable(false);
        // The button is greyed with detail_text_color while it is locked, and the final tick
        // restores the selected colour.
        buttonOne.setTextColor(MyApp.mInstance.getResources().getColor(R.color.detail_text_color));
        // Seeds the countdown at one second; a larger single digit such as "(5S)" would lengthen
        // the lock, because each tick subtracts one until it reaches zero.
        buttonOne.setText(button1Text + "(1S)");
        // The first tick is posted before show() and runs about one second later on
        // ActivityFrame's handler.
        activity.getHandler().postDelayed(countDown, 1000);
        // A cancel, such as Back when cancelable is true, removes a pending tick; dismissing
        // through a button does not fire onCancel, so a pending tick still runs and only updates
        // the detached button.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
                activity.getHandler().removeCallbacks(countDown);
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * 显示拥有三个按钮的对话框，第一个按钮倒计时结束后才可点击
     * 
     * @param activity
     * @param title
     * @param message
     * @param button1Text
     * @param button1ClickListener
     * @param button2Text
     * @param button2ClickListener
     * @param button3Text
     * @param button3ClickListener
     * @param cancelable
     */
    public static Dialog showThreeButtonCountDownDialog(final ActivityFrame activity, String title,
            String message, final String button1Text,
            final DialogInterface.OnClickListener button1ClickListener, String button2Text,
            final DialogInterface.OnClickListener button2ClickListener, String button3Text,
            final DialogInterface.OnClickListener button3ClickListener, boolean cancelable) {
        Dialog dialog = null;
        if (activity == null || activity.isFinishing()) {
            return dialog;
        }
        dialog = new Dialog(activity, R.style.dialog_1);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.yt_view_dialog_three_button,
                null);
        dialog.addContentView(dialogView, new ViewGroup.LayoutParams(MethodsUtil.getScreenWidth()
                - (int) (MethodsUtil.getScreenDensity() * 40), ViewGroup.LayoutParams.WRAP_CONTENT));
        // Only outside touches are turned off here; the cancelable parameter is not applied in
        // this overload.
        dialog.setCanceledOnTouchOutside(false);

        // 设置标题背景颜色
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        tvTitle.setText(title);

        ((TextView) dialogView.findViewById(R.id.tvMessage)).setText(message);
        final Button buttonOne = (Button) dialogView.findViewById(R.id.buttonOne);
        buttonOne.setTextColor(BusinessUtil.getSelectedColor());
        final Dialog temp = dialog;
        // Button one keeps the shared contract once it is unlocked: listener with (null, 0), then
        // dismiss.
        buttonOne.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (button1ClickListener != null) {
                    button1ClickListener.onClick(null, 0);
                }
                temp.dismiss();
            }
        });
        buttonOne.setText(button1Text);
        // 读取按钮文字末尾 "(nS)" 中的秒数，每秒减一
        final Runnable countDown = new Runnable() {
            public void run() {
                String countStr = buttonOne.getText().toString();
                countStr = countStr.substring(countStr.length() - 3, countStr.length() - 2);
                try {
                    int count = Integer.valueOf(countStr);
                    if (count > 0) {
                        buttonOne.setText(button1Text + "(" + (count - 1) + "S)");
                        activity.getHandler().postDelayed(this, 1000);
                    } else {
                        buttonOne.setTextColor(BusinessUtil.getSelectedColor());
                        buttonOne.setText(button1Text);
                        buttonOne.setClickable(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The lock is set after the click listener for the same reason as in the two-button
        // variant.
        buttonOne.setClickable(false);
        buttonOne.setTextColor(MyApp.mInstance.getResources().getColor(R.color.detail_text_color));
        buttonOne.setText(button1Text + "(1S)");
        // The countdown starts while the remaining buttons are still being wired, and only
        // buttonOne is ever locked.
        activity.getHandler().postDelayed(countDown, 1000);

        Button buttonTwo = (Button) dialogView.findViewById(R.id.buttonTwo);
        buttonTwo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (button2ClickListener != null) {
                    button2ClickListener.onClick(null, 0);
                }
                temp.dismiss();
            }
        });
        buttonTwo.setText(button2Text);

        Button buttonThree = (Button) dialogView.findViewById(R.id.buttonThree);
        buttonThree.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (button3ClickListener != null) {
                    button3ClickListener.onClick(null, 0);
                }
                temp.dismiss();
            }
        });
        buttonThree.setText(button3Text);

        // Same 7-character rule for shrinking the third label to 14 sp.
        if (button3Text.length() >= 7) {
            buttonThree.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        // Only a cancel clears the pending tick, so the cleanup hooks onCancel and not dismissal.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
                activity.getHandler().removeCallbacks(countDown);
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * 显示拥有三个按钮及右上角按钮的对话框，第一个按钮倒计时结束后才可点击
     * 
     * @param activity
     * @param title
     * @param message
     * @param button1Text
     * @param button1ClickListener
     * @param button2Text
     * @param button2ClickListener
     * @param button3Text
     * @param button3ClickListener
     * @param button4Text
     * @param button4ClickListener
     * @param cancelable
     */
    public static Dialog showThreeButtonCountDownDialog(final ActivityFrame activity, String title,
            String message, final String button1Text,
            final DialogInterface.OnClickListener button1ClickListener, String button2Text,
            final DialogInterface.OnClickListener button2ClickListener, String button3Text,
            final DialogInterface.OnClickListener button3ClickListener, String button4Text,
            final DialogInterface.OnClickListener button4ClickListener, boolean cancelable) {
        Dialog dialog = null;
        if (activity == null || activity.isFinishing()) {
            return dialog;
        }
        dialog = new Dialog(activity, R.style.dialog_1);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.yt_view_dialog_three_button,
                null);
        dialog.addContentView(dialogView, new ViewGroup.LayoutParams(MethodsUtil.getScreenWidth()
                - (int) (MethodsUtil.getScreenDensity() * 40), ViewGroup.LayoutParams.WRAP_CONTENT));
        // As in the other three-button countdown overload, cancelable is not applied here; only
        // outside touches are turned off.
        dialog.setCanceledOnTouchOutside(false);

        // 设置标题背景颜色
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        tvTitle.setText(title);

        ((TextView) dialogView.findViewById(R.id.tvMessage)).setText(message);
        final Button buttonOne = (Button) dialogView.findViewById(R.id.buttonOne);
        buttonOne.setTextColor(BusinessUtil.getSelectedColor());
        final Dialog temp = dialog;
        buttonOne.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (button1ClickListener != null) {
                    button1ClickListener.onClick(null, 0);
                }
                temp.dismiss();
            }
        });
        buttonOne.setText(button1Text);
        // 读取按钮文字末尾 "(nS)" 中的秒数，每秒减一
        final Runnable countDown = new Runnable() {
            public void run() {
                String countStr = buttonOne.getText().toString();
                countStr = countStr.substring(countStr.length() - 3, countStr.length() - 2);
                try {
                    int count = Integer.valueOf(countStr);
                    if (count > 0) {
                        buttonOne.setText(button1Text + "(" + (count - 1) + "S)");
                        activity.getHandler().postDelayed(this, 1000);
                    } else {
                        buttonOne.setTextColor(BusinessUtil.getSelectedColor());
                        buttonOne.setText(button1Text);
                        buttonOne.setClickable(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        buttonOne.setClickable(false);
        buttonOne.setTextColor(MyApp.mInstance.getResources().getColor(R.color.detail_text_color));
        buttonOne.setText(button1Text + "(1S)");
        activity.getHandler().postDelayed(countDown, 1000);

        Button buttonTwo = (Button) dialogView.findViewById(R.id.buttonTwo);
        buttonTwo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (button2ClickListener != null) {
                    button2ClickListener.onClick(null, 0);
                }
                temp.dismiss();
            }
        });
        buttonTwo.setText(button2Text);

        Button buttonThree = (Button) dialogView.findViewById(R.id.buttonThree);
        buttonThree.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (button3ClickListener != null) {
                    button3ClickListener.onClick(null, 0);
                }
                temp.dismiss();
            }
        });
        buttonThree.setText(button3Text);

        if (button3Text.length() >= 7) {
            buttonThree.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        // The btnRight corner button is styled through BusinessUtil and made visible here; the
        // other methods never touch it, so in those dialogs it keeps the visibility the layout
        // gives it.
        Button btnRight = (Button) dialogView.findViewById(R.id.btnRight);
        BusinessUtil.setButtonBackground(btnRight);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText(button4Text);
        // Unlike the bottom buttons, this one does not dismiss: the dialog stays open after its
        // listener runs, and any countdown keeps going.
        btnRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (button4ClickListener != null) {
                    button4ClickListener.onClick(null, 0);
                }
            }
        });
        // Removes the pending tick when the dialog is cancelled, just like the other countdown
        // variants.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
                activity.getHandler().removeCallbacks(countDown);
            }
        });
        dialog.show();
        // The dialog is returned already showing, possibly with its first button still locked.
        return dialog;
    }
}
