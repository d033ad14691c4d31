/*
 * Immutable bundle of seventeen references to the report's data records, one per slot, each
 * returned unchanged by its getter. The constructor takes them in field order with no checks, so
 * any slot may be null.
 */
package com.elvinor.reports;

public final class BaseData {
    /**
     * The paragraph and chapter slots share the ParagraphData type and differ only in which slot
     * holds them.
     */
    final ParagraphData mParagraph;
    final ParagraphData mChapter;
    final DiagramData mDiagram;
    final MarketData mMarket;
    final OpinionData mOpinion;
    final ProConsData mProcons;
    final PlayerData mPlayer;
    final CommentData mComment;
    final CommentTagsData mCommentTags;
    final BannerData mBanner;
    final RosterData mRoster;
    final PlayerEntitySummaryData mPes;
    final TeamEntitySummaryData mTes;
    final ReportTitleData mTitle;
    /**
     * Three slots hold a MatchData: field, teamsheet and mes.
     */
    final MatchData mField;
    final MatchData mTeamsheet;
    final MatchData mMes;

    /**
     * Arguments of the same type sit next to each other (two ParagraphData, three MatchData), so
     * swapping them still compiles and silently fills the wrong slot.
     */
    public BaseData(
        final ParagraphData pParagraph,
        final ParagraphData pChapter,
        final DiagramData pDiagram,
        final MarketData pMarket,
        final OpinionData pOpinion,
        final ProConsData pProcons,
        final PlayerData pPlayer,
        final CommentData pComment,
        final CommentTagsData pCommentTags,
        final BannerData pBanner,
        final RosterData pRoster,
        final PlayerEntitySummaryData pPes,
        final TeamEntitySummaryData pTes,
        final ReportTitleData pTitle,
        final MatchData pField,
        final MatchData pTeamsheet,
        final MatchData pMes
    ) {
        mParagraph = pParagraph;
        mChapter = pChapter;
        mDiagram = pDiagram;
        mMarket = pMarket;
        mOpinion = pOpinion;
        mProcons = pProcons;
        mPlayer = pPlayer;
        mComment = pComment;
        mCommentTags = pCommentTags;
        mBanner = pBanner;
        mRoster = pRoster;
        mPes = pPes;
        mTes = pTes;
        mTitle = pTitle;
        mField = pField;
        mTeamsheet = pTeamsheet;
        mMes = pMes;
    }

    public ParagraphData getParagraph() {
        return mParagraph;
    }

    public ParagraphData getChapter() {
        return mChapter;
    }

    public DiagramData getDiagram() {
        return mDiagram;
    }

    public MarketData getMarket() {
        return mMarket;
    }

    public OpinionData getOpinion() {
        return mOpinion;
    }

    public ProConsData getProcons() {
        return mProcons;
    }

    public PlayerData getPlayer() {
        return mPlayer;
    }

    public CommentData getComment() {
        return mComment;
    }

    public CommentTagsData getCommentTags() {
        return mCommentTags;
    }

    public BannerData getBanner() {
        return mBanner;
    }

    public RosterData getRoster() {
        return mRoster;
    }

    public PlayerEntitySummaryData getPes() {
        return mPes;
    }

    public TeamEntitySummaryData getTes() {
        return mTes;
    }

    public ReportTitleData getTitle() {
        return mTitle;
    }

    public MatchData getField() {
        return mField;
    }

    public MatchData getTeamsheet() {
        return mTeamsheet;
    }

    public MatchData getMes() {
        return mMes;
    }

    @Override
    public String toString() {
        // Calls toString on each nested record in turn, so the output nests their text, and a null
        // slot prints "null".
        return "BaseData{"
+"mParagraph="
+mParagraph
+",mChapter="
+mChapter
+",mDiagram="
+mDiagram
+",mMarket="
+mMarket
+",mOpinion="
+mOpinion
+",mProcons="
+mProcons
+",mPlayer="
+mPlayer
+",mComment="
+mComment
+",mCommentTags="
+mCommentTags
+",mBanner="
+mBanner
+",mRoster="
+mRoster
+",mPes="
+mPes
+",mTes="
+mTes
+",mTitle="
+mTitle
+",mField="
+mField
+",mTeamsheet="
+mTeamsheet
+",mMes="
+mMes+"}";
    }
}
