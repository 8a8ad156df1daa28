package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import com.soltenor.ytnovel.adapter.AdapterNovelChapterList;
import com.soltenor.ytnovel.adapter.AdapterNovelOpGrid;
import com.soltenor.ytnovel.asynctask.HttpGetTagsByBookId;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.dbs.LocalNovelChapterDao;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.OnlineConfigManager;
import com.soltenor.ytnovel.model.ModelFunction;
import com.soltenor.ytnovel.model.ModelIllegalPos;
import com.soltenor.ytnovel.model.ModelNovel;
import com.soltenor.ytnovel.model.ModelNovelChapter;
import com.soltenor.ytnovel.model.ModelPermission;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Chapter list of one novel, together with a searchable grid of book operations built by
 * refreshNovelOp.
 */
public class ActivityChapterList extends ActivityFrame {

    private AdapterNovelChapterList adapter;
    private List<ModelNovelChapter> chapters;
    /**
     * Compared against the online word-count threshold before publishing is allowed.
     */
    private int totalWordCount;
    private ModelNovel mNovel;

    private EditText etSearchOp;

    private AdapterNovelOpGrid adapterNovelOp;
    private List<ModelFunction> novelOpsAll;
    private List<ModelFunction> novelOps;

    /**
     * Status flags that decide which operations refreshNovelOp lists. With all four at 0, the menu
     * shows "设置完本" and, for a published book, "禁止评论" and "重新上架", but none of the signed-only
     * items.
     */
    private int enable = 0;
    private int signed = 0;
    private int disableComment = 0;
    private int end = 0;

    /**
     * Rebuilds every operation from scratch, so which items appear, and their labels, follow the
     * current mNovel, enable, signed, disableComment, end and hint flags. Call it again after any
     * of these change. It also reapplies the search filter and notifies adapterNovelOp. mNovel
     * must be non-null here, because its publish id is read while the list is built.
     */
    private void refreshNovelOp() {
        novelOpsAll.clear();

        ModelFunction m0 = new ModelFunction();
        m0.setName("查看帮助");
        m0.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                startActivity(new Intent(mActivityFrame, ActivityWriteNovelHelp.class));
            }
        });
        novelOpsAll.add(m0);

        ModelFunction m1 = new ModelFunction();
        m1.setName("添加章节");
        m1.setPrompt(BusinessUtil.isNovelOpPromptAdd());
        m1.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                // Clearing the hint flag and rebuilding the grid removes the prompt marker at
                // once. refreshNovelOp recreates every ModelFunction, while this listener keeps
                // running to finish the click.
                if (BusinessUtil.isNovelOpPromptAdd()) {
                    BusinessUtil.setNovelOpPromptAdd(false);
                    refreshNovelOp();
                }

                // With no novel there is nothing to add a chapter to, so the user is told to
                // restart the app instead of seeing the chapter type dialog.
                if (mNovel == null) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n请退出本软件,重新启动本软件后再试\n", "知道了", null, true);
                    return;
                }
                showSelectChapterTypeDialog();
            }
        });
        novelOpsAll.add(m1);

        ModelFunction allNovel2 = new ModelFunction();
        allNovel2.setName("大纲草稿箱");
        allNovel2.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                startActivity(new Intent(mActivityFrame, ActivityDraftBox.class).putExtra("novel", mNovel));
            }
        });
        novelOpsAll.add(allNovel2);

        ModelFunction allNovel5 = new ModelFunction();
        allNovel5.setName("备份到云端");
        allNovel5.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                if (!BusinessUtil.isBindAccount()) {
                    AccountManager.promptLogin(mActivityFrame);
                    return;
                }

                // The dialog warns that a backup replaces the only cloud copy. Its third button
                // opens the cloud content without backing up.
                DialogUtil.showThreeButtonCountDownDialog(mActivityFrame, "提示", "\n你确定要将所有修改备份到云端吗？云端仅保留最后一次备份的最新内容，以前的内容会被覆盖无法找回！\n",
                        "立即备份", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                backupToServer();
                            }
                        }, "取消", null, "查看云端内容", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startServerNovelRequest();
                            }
                        }, true);
            }
        });
        novelOpsAll.add(allNovel5);

        ModelFunction op2 = new ModelFunction();
        op2.setName("查看云端备份");
        op2.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                // A remote id of 0 or less means no cloud copy exists. This is checked before the
                // user is asked to log in.
                if (mNovel.getRemoteId() <= 0) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "本书还没有备份到云端。", "知道了", null, true);
                    return;
                }

                if (!BusinessUtil.isBindAccount()) {
                    AccountManager.promptLogin(mActivityFrame);
                    return;
                }

                startServerNovelRequest();
            }
        });
        novelOpsAll.add(op2);

        // Published books get a store link in this slot; unpublished ones get the publish action
        // instead.
        if (mNovel.getPublishId() > 0) {
            ModelFunction m11 = new ModelFunction();
            m11.setName("书城中查看");
            m11.setListener(new ModelFunction.OnClickListener() {
                @Override
                public void onClicked() {
                    if (!BusinessUtil.isBindAccount()) {
                        AccountManager.promptLogin(mActivityFrame);
                        return;
                    }
                    openBookInStore();
                }
            });
            novelOpsAll.add(m11);
        } else {
            ModelFunction m11 = new ModelFunction();
            m11.setName("发布");
            m11.setListener(new ModelFunction.OnClickListener() {
                @Override
                public void onClicked() {
                    // A true result from checkNBPhone ends the publish flow immediately.
                    if (BusinessUtil.checkNBPhone(mActivityFrame)) return;

                    String sMustReadCount = OnlineConfigManager.getConfigParams(mActivityFrame, "publishNeedWordCount");
                    // Falls back to 1000 words when the online value is empty or not a number. A
                    // value such as "abc" throws inside the try and leaves 1000 in place.
                    int mustReadCount = 1000;
                    if (sMustReadCount.length() > 0) {
                        try {
                            mustReadCount = Integer.valueOf(sMustReadCount);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Only the book's total word count is compared, not chapter one's own length.
                    // Against the default, 999 words blocks publishing and 1000 passes.
                    if (totalWordCount < mustReadCount) {
                        String message = "\n需要写完 " + mustReadCount + " 字才能发布\n";
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", message, "知道了", null, true);
                        return;
                    } else {
                        // The bottom of the list is chapter one, as the dialog below tells the
                        // user, so the last element is the chapter checked before publishing.
                        ModelNovelChapter modelNovelChapter = chapters.get(chapters.size() - 1);
                        String content = LocalNovelChapterDao.getInstance().loadChapterContent(modelNovelChapter.getLocalId());

                        // Chapter one needs both a title and content. setPromptFirstChapter flags
                        // that chapter in the adapter before the notice is shown.
                        if (modelNovelChapter.getTitle() == null || modelNovelChapter.getTitle().length() == 0 || content.length() == 0) {
                            adapter.setPromptFirstChapter(true);
                            adapter.notifyDataSetChanged();

                            String message = "第一章的标题和内容不能为空(最下面的那一章为第一章)\n\n请认真完成第一章后再发布";
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", message, "知道了", null, true);

                            return;
                        }

                        // The sensitive-word checks run on the title, then the content, then the
                        // author's words. They stop at the first hit, so each attempt reports a
                        // single keyword.
                        ModelIllegalPos modelIllegalPos = BusinessUtil.checkIllegalContent(modelNovelChapter.getTitle());
                        if (modelIllegalPos != null) {
                            String message = "你的第一章标题含有'" + modelIllegalPos.getKeyword() + "'等敏感词,无法发布,请修改!";
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", message, "知道了", null, true);
                            return;
                        }

                        modelIllegalPos = BusinessUtil.checkIllegalContent(content);
                        if (modelIllegalPos != null) {
                            String message = "你的第一章内容含有'" + modelIllegalPos.getKeyword() + "'等敏感词,无法发布,请修改!";
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", message, "知道了", null, true);
                            return;
                        }

                        String authorSay = LocalNovelChapterDao.getInstance().loadChapterAuthorSay(modelNovelChapter.getLocalId());
                        modelIllegalPos = BusinessUtil.checkIllegalContent(authorSay);
                        if (modelIllegalPos != null) {
                            String message = "你的第一章作者的话含有'" + modelIllegalPos.getKeyword() + "'等敏感词,无法发布,请修改!";
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", message, "知道了", null, true);
                            return;
                        }
                    }

                    DialogUtil.showTwoButtonDialog(mActivityFrame, "请发布仔细前检查和核实",
                            "1、禁止发布任何涉黄、涉政、低俗、开车等违规内容。\n\n" +
                                    "2、只能发布您自己的原创作品，不能发布抄袭，借鉴或者改编的作品。\n\n" +
                                    "发布上述违规和非原创内容，您将承担一切法律责任(包括但不限于赔钱等)，并赔偿本站由此受到的一切损失，请不要有任何侥幸心理。",
                            "确认发布", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming the rules dialog does not publish directly; the
                                    // flow continues in promptChapterSort.
                                    promptChapterSort();
                                }
                            }, "取消发布", null, true);
                }
            });
            novelOpsAll.add(m11);
        }

        ModelFunction allNovel = new ModelFunction();
        allNovel.setName("网文教学课程");
        allNovel.setPrompt(BusinessUtil.isNovelOpPromptCourse());
        allNovel.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                if (BusinessUtil.isNovelOpPromptCourse()) {
                    BusinessUtil.setNovelOpPromptCourse(false);
                    refreshNovelOp();
                }

                BusinessUtil.requestAudioBookInfo(mActivityFrame, "36");
            }
        });
        novelOpsAll.add(allNovel);

        // Only an enable value of 3 offers the option to apply for visibility to everyone.
        if (enable == 3) {//申请转公开
            ModelFunction m5 = new ModelFunction();
            m5.setName("申请所有人可见");
            m5.setListener(new ModelFunction.OnClickListener() {
                @Override
                public void onClicked() {
                    Intent intent = new Intent(mActivityFrame, ActivityApplyOpen.class);
                    intent.putExtra("BOOK", mNovel);
                    startActivity(intent);
                }
            });
            novelOpsAll.add(m5);
        }

        ModelFunction m5 = new ModelFunction();
        m5.setName("设置封面");
        m5.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                if (mNovel.getPublishId() <= 0) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n小说发布到书城后才能设置封面\n", "知道了", null, true);
                    return;
                }

                Intent intent = new Intent(mActivityFrame, ActivityAddBookCover.class);
                intent.putExtra("novel", mNovel);
                startActivity(intent);
            }
        });
        novelOpsAll.add(m5);

        ModelFunction op14 = new ModelFunction();
        // Both the label and the action follow end, so the grid must be rebuilt after end changes
        // to switch between finishing and un-finishing.
        if (end == 1) {
            op14.setName("取消完本");
        } else {
            op14.setName("设置完本");
        }
        op14.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                if (!BusinessUtil.isBindAccount()) {
                    AccountManager.promptLogin(mActivityFrame);
                    return;
                }

                if (mNovel.getPublishId() == 0) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n本书还没有发布到书城,不能设置完本\n", "知道了", null, true);
                    return;
                }

                if (end == 1) {
                    showCancelEndBookDialog();
                } else {
                    showEndBookDialog();
                }
            }
        });
        novelOpsAll.add(op14);

        // The comment toggle exists only for published books. Its label and confirmation text
        // follow disableComment, with 1 offering to allow comments again.
        if (mNovel.getPublishId() > 0) {
            ModelFunction m6 = new ModelFunction();
            if (disableComment == 1) {
                m6.setName("允许评论");
            } else {
                m6.setName("禁止评论");
            }
            m6.setListener(new ModelFunction.OnClickListener() {
                @Override
                public void onClicked() {
                    if (!BusinessUtil.isBindAccount()) {
                        AccountManager.promptLogin(mActivityFrame);
                        return;
                    }

                    String message = disableComment == 1 ? "你确定要设置允许评论本书吗?\n\n" +
                            "注意：读者的评论作者无法删除。不是所有读者都会恭维你，说你的书好话，如果接受不了别人说你的书不好，建议不要设置为允许评论！禁止因不好的评论引起撕逼。" :
                            "你确定要设置禁止评论吗,设置成功后读者将无法评论此书?";

                    DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", message, "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitDisableCommentRequest();
                        }
                    }, "取消", null, true);
                }
            });
            novelOpsAll.add(m6);
        }

        // These four options appear only when signed is 1.
        if (signed == 1) {
            ModelFunction m7 = new ModelFunction();
            m7.setName("查看签约详情");
            m7.setListener(new ModelFunction.OnClickListener() {
                @Override
                public void onClicked() {
                    if (!BusinessUtil.isBindAccount()) {
                        AccountManager.promptLogin(mActivityFrame);
                        return;
                    }

                    Intent intent = new Intent(mActivityFrame, YtActivityBookPayDetail.class);
                    intent.putExtra("book", mNovel);
                    startActivity(intent);
                }
            });
            novelOpsAll.add(m7);

            ModelFunction m16 = new ModelFunction();
            m16.setName("查看推荐");
            m16.setListener(new ModelFunction.OnClickListener() {
                @Override
                public void onClicked() {
                    if (!BusinessUtil.isBindAccount()) {
                        AccountManager.promptLogin(mActivityFrame);
                        return;
                    }

                    Intent intent = new Intent(mActivityFrame, ActivityNovelRecommendHistory.class);
                    intent.putExtra("novel", mNovel);
                    startActivity(intent);
                }
            });
            novelOpsAll.add(m16);

            ModelFunction m15 = new ModelFunction();
            m15.setName("申请爆更推荐");
            m15.setPrompt(BusinessUtil.isNovelOpWriteMore());
            m15.setListener(new ModelFunction.OnClickListener() {
                @Override
                public void onClicked() {
                    if (!BusinessUtil.isBindAccount()) {
                        AccountManager.promptLogin(mActivityFrame);
                        return;
                    }

                    if (BusinessUtil.isNovelOpWriteMore()) {
                        BusinessUtil.setNovelOpWriteMore(false);
                        refreshNovelOp();
                    }

                    Intent intent = new Intent(mActivityFrame, ActivityApplyWriteMoreRecommend.class);
                    intent.putExtra("bookId", mNovel.getPublishId());
                    startActivity(intent);
                }
            });
            novelOpsAll.add(m15);

            ModelFunction m13 = new ModelFunction();
            m13.setName("申请限免推荐");
            m13.setPrompt(BusinessUtil.isNovelOpTimeFree());
            m13.setListener(new ModelFunction.OnClickListener() {
                @Override
                public void onClicked() {
                    if (!BusinessUtil.isBindAccount()) {
                        AccountManager.promptLogin(mActivityFrame);
                        return;
                    }

                    if (BusinessUtil.isNovelOpTimeFree()) {
                        BusinessUtil.setNovelOpTimeFree(false);
                        refreshNovelOp();
                    }

                    showApplyTimeFreeDialog();
                }
            });
            novelOpsAll.add(m13);

            ModelFunction m14 = new ModelFunction();
            m14.setName("申请弹窗推荐");
            m14.setPrompt(BusinessUtil.isNovelOpPromptPopRecommend());
            m14.setListener(new ModelFunction.OnClickListener() {
                @Override
                public void onClicked() {
                    // Unlike the other options, the hint flag here is cleared before the login
                    // check, so it disappears even when the user is sent to log in.
                    if (BusinessUtil.isNovelOpPromptPopRecommend()) {
                        BusinessUtil.setNovelOpPromptPopRecommend(false);
                        refreshNovelOp();
                    }

                    if (!BusinessUtil.isBindAccount()) {
                        AccountManager.promptLogin(mActivityFrame);
                        return;
                    }

                    Intent intent = new Intent(mActivityFrame, ActivityApplyPopRecommend.class);
                    intent.putExtra("bookId", mNovel.getPublishId());
                    startActivity(intent);
                }
            });
            novelOpsAll.add(m14);
        }

        ModelFunction novelOp3 = new ModelFunction();
        novelOp3.setName("申请自荐");
        novelOp3.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                // The publish check comes before the login check, so an unpublished book gets the
                // notice even for a user who is not logged in.
                if (mNovel.getPublishId() == 0) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "本书还没有发布，发布到书城后能才申请自荐。", "知道了", null, true);
                    return;
                }

                if (!BusinessUtil.isBindAccount()) {
                    AccountManager.promptLogin(mActivityFrame);
                    return;
                }

                showRecommendDialog();
            }
        });
        novelOpsAll.add(novelOp3);

        // Delist and relist are offered only for published books where signed is 0. enable decides
        // which one appears: any non-zero value gives delist, and 0 gives relist.
        if (mNovel.getPublishId() > 0 && signed == 0 && enable != 0) {
            ModelFunction novelOp4 = new ModelFunction();
            novelOp4.setName("申请下架");
            novelOp4.setListener(new ModelFunction.OnClickListener() {
                @Override
                public void onClicked() {
                    if (!BusinessUtil.isBindAccount()) {
                        AccountManager.promptLogin(mActivityFrame);
                        return;
                    }

                    showApplyDisableBookDialog();
                }
            });
            novelOpsAll.add(novelOp4);
        } else if (mNovel.getPublishId() > 0 && signed == 0 && enable == 0) {
            ModelFunction novelOp4 = new ModelFunction();
            novelOp4.setName("重新上架");
            novelOp4.setListener(new ModelFunction.OnClickListener() {
                @Override
                public void onClicked() {
                    if (!BusinessUtil.isBindAccount()) {
                        AccountManager.promptLogin(mActivityFrame);
                        return;
                    }

                    applyEnableBook();
                }
            });
            novelOpsAll.add(novelOp4);
        }

        ModelFunction novelOp5 = new ModelFunction();
        novelOp5.setName("改书名笔名简介");
        novelOp5.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                Intent intent = new Intent(mActivityFrame, ActivityEditNovelDetail.class);
                intent.putExtra("novel", mNovel);
                // The edited details come back under request code 4369, which the activity result
                // handling has to match.
                startActivityForResult(intent, 4369);
            }
        });
        novelOpsAll.add(novelOp5);

        if (mNovel.getPublishId() > 0) {
            ModelFunction novelOp6 = new ModelFunction();
            novelOp6.setName("修改标签");
            novelOp6.setListener(new ModelFunction.OnClickListener() {
                @Override
                public void onClicked() {
                    if (!BusinessUtil.isBindAccount()) {
                        AccountManager.promptLogin(mActivityFrame);
                        return;
                    }

                    showProgressDialog("正在获取数据...", null);

                    // Every outcome dismisses the progress dialog shown above. Only the
                    // two-argument success callback does any work; the one-argument one is left
                    // empty.
                    HttpGetTagsByBookId.runTask(mNovel.getPublishId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
                        @Override
                        public void responseFailed(ModelHttpFailed failed, Object customData) {
                            dismissProgressDialog();
                        }

                        @Override
                        public void responseException(Exception e, Object customData) {
                            dismissProgressDialog();
                        }

                        @Override
                        public void responseSuccess(String responseData) {

                        }

                        @Override
                        public void responseSuccess(String responseData, HttpRequestBaseTask<String> task) {
                            dismissProgressDialog();

                            Intent intent = new Intent(mActivityFrame, ActivitySelectTags.class);

                            // A null body becomes an empty tag string, so ActivitySelectTags
                            // always receives a value.
                            String tags = responseData == null ? "" : responseData;
                            // The cast relies on runTask passing back the HttpGetTagsByBookId it
                            // ran, since type1 is read from that task alongside the tags.
                            HttpGetTagsByBookId tagsTask = (HttpGetTagsByBookId) task;
                            intent.putExtra("tags", tags);
                            intent.putExtra("type1", tagsTask.getType1());
                            // The selection comes back under request code 4371, which the activity
                            // result handling has to match.
                            startActivityForResult(intent, 4371);
                        }
                    });
                }
            });
            novelOpsAll.add(novelOp6);

            ModelFunction m18 = new ModelFunction();
            m18.setName("修改类型");
            m18.setListener(new ModelFunction.OnClickListener() {

                @Override
                public void onClicked() {
                    if (!BusinessUtil.isBindAccount()) {
                        AccountManager.promptLogin(mActivityFrame);
                        return;
                    }

                    String message = "\n每本书只有一次修改类型的机会,你确定要去修改吗?\n";

                    // The first button pair is cancel with no listener. checkChangeType runs only
                    // from the second, confirm button.
                    DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", message, "取消", null, "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkChangeType();
                        }
                    }, true);
                }
            });
            novelOpsAll.add(m18);
        }

        ModelFunction novelOp2 = new ModelFunction();
        novelOp2.setName("章节排序");
        novelOp2.setListener(new ModelFunction.OnClickListener() {

            @Override
            public void onClicked() {
                // Sorting needs at least two chapters; with zero or one, the user only gets a
                // notice.
                if (chapters.size() < 2) {
                    String message = "\n两个以上章节才能进行排序操作\n";
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", message, "知道了", null, true);
                    return;
                }

                showChapterSortPrompt1();
            }
        });
        novelOpsAll.add(novelOp2);

        ModelFunction novelOp8 = new ModelFunction();
        novelOp8.setName("预览本书");
        novelOp8.setPrompt(BusinessUtil.isNovelOpPromptPreview());
        novelOp8.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                if (BusinessUtil.isNovelOpPromptPreview()) {
                    BusinessUtil.setNovelOpPromptPreview(false);
                    refreshNovelOp();
                }

                preview();
            }
        });
        novelOpsAll.add(novelOp8);

        ModelFunction m2 = new ModelFunction();
        m2.setName("导出文本");
        m2.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                // Exporting needs at least one chapter before any permission is requested.
                if (chapters.size() < 1) {
                    String message = "\n你还没有创建章节\n";
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", message, "知道了", null, true);
                    return;
                }

                List<ModelPermission> listPermission = new ArrayList<>();

                ModelPermission modelPermission = new ModelPermission();
                modelPermission.setTitle("存储权限");
                modelPermission.setPermission("android.permission.WRITE_EXTERNAL_STORAGE");
                modelPermission.setPrompt("读取导出文件需要此权限");
                listPermission.add(modelPermission);

                // doExport runs here only when the call returns true. 1027 is the request code
                // passed along with the storage permission.
                if (BusinessUtil.showPermissionPromptDialog(mActivityFrame, listPermission, 1027)) {
                    doExport();
                }
            }
        });
        novelOpsAll.add(m2);

        ModelFunction m10 = new ModelFunction();
        m10.setName("回收站");
        m10.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                Intent intent = new Intent(mActivityFrame, ActivityRecycleBinMain.class);
                startActivity(intent);
            }
        });
        novelOpsAll.add(m10);

        ModelFunction m20 = new ModelFunction();
        m20.setName("分享本书");
        m20.setListener(new ModelFunction.OnClickListener() {
            @Override
            public void onClicked() {
                if (mNovel.getPublishId() <= 0) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "本书未发布，不能分享本书。\n可以去章节编辑界面分享章节内容", "知道了", null, true);
                    return;
                }

                if (!BusinessUtil.isBindAccount()) {
                    AccountManager.promptLogin(mActivityFrame);
                    return;
                }

                getNovelShareContent();
            }
        });
        novelOpsAll.add(m20);

        novelOps.clear();

        // filter the operations by the search text
        String txt = etSearchOp.getText().toString().trim();
        if (txt.length() == 0) {
            novelOps.addAll(novelOpsAll);
        } else {
            for (ModelFunction modelFunction : novelOpsAll) {
                if (modelFunction.getName().contains(txt)) {
                    novelOps.add(modelFunction);
                }
            }
        }

        // pad to an even count with an empty cell
        if (novelOps.size() % 2 == 1) {
            // The padding entry is null, so adapterNovelOp has to treat a null item as a blank
            // cell. For example, a filter that leaves 3 matches yields 4 entries.
            novelOps.add(null);
        }

        adapterNovelOp.notifyDataSetChanged();
    }

}
