/*
 * Shows a team sheet dialog: per-team lineup lists, substitutions, a pitch drawing and two buttons
 * that switch the lineup list between teams. Callers fill the player, substitute and in/out lists
 * through addPlayer and addSubstitutePlayer before the view is created. onViewCreated reads those
 * lists once to build both LineupAdapter instances, the sorted substitution panels and the field
 * drawing. Team button images come from LoadImageOnButtonTask, which writes back into this
 * fragment's view on the UI thread.
 */
package com.elvinor.scar.fragments

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.elvinor.scar.R
import com.elvinor.scar.adapters.LineupAdapter
import com.elvinor.scar.control.BounceTouchListener
import com.elvinor.scar.controls.CustomLinearLayoutManager
import com.elvinor.scar.controls.TeamSchema
import com.elvinor.scar.controls.TeamSubstitutions
import com.elvinor.scar.controls.footballfield.FootballField
import com.elvinor.scar.controls.footballfield.InOutCouple
import com.elvinor.scar.controls.footballfield.PitchPlayer
import com.elvinor.scar.controls.footballfield.TeamShirtColors
import com.elvinor.scar.fragments.base.AbstractReportDialog
import com.elvinor.scar.models.RowType
import com.elvinor.scar.utils.WyUtils
import kotlin.jvm.internal.Ref

class TeamSheetFragment : AbstractReportDialog()
{
    lateinit var teamAName: String
    lateinit var teamBName: String
    lateinit var teamAUrlImage: String
    lateinit var teamBUrlImage: String
    lateinit var teamASchemaStr: String
    lateinit var teamBSchemaStr: String
    lateinit var teamShirtColors: TeamShirtColors
    var bounceTouchListener: BounceTouchListener? = null

    /**
     * Starting players per team, with any "Coach" entries mixed in; computeLineUp splits them into
     * separate sections.
     */
    private val playerTeamA = ArrayList<PitchPlayer>()
    private val playerTeamB = ArrayList<PitchPlayer>()

    /**
     * Each couple pairs an incoming player with the one leaving; these feed the substitution
     * panels after sorting by minute.
     */
    private val couplesTeamA = ArrayList<InOutCouple>()
    private val couplesTeamB = ArrayList<InOutCouple>()
    private val substitutesTeamA = ArrayList<PitchPlayer>()
    private val substitutesTeamB = ArrayList<PitchPlayer>()
    /**
     * Placeholder adapters; computeLineUp replaces both, so the click handlers set up later always
     * attach the built lists.
     */
    private var lineupTeamAPlayer = LineupAdapter(ArrayList())
    private var lineupTeamBPlayer = LineupAdapter(ArrayList())

    /**
     * Gives each lateinit field a value at construction, so reading one before a caller sets it
     * yields an empty string or the default colours instead of throwing.
     */
    init
    {
        teamAName = ""
        teamBName = ""
        teamAUrlImage = ""
        teamBUrlImage = ""
        teamASchemaStr = ""
        teamBSchemaStr = ""
        teamShirtColors = TeamShirtColors("#FF0000", "#00FF00", "#0000FF", "#A0A0A0")
    }

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        return inflater.inflate(R.layout.fragment_teamsheet, container, false)
    }

    override
    fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(activity!!.getString(R.string.Team_Sheet))

        requireView().findViewById<TeamSchema>(R.id.teamASchema).initMe(teamAName, teamAUrlImage, teamASchemaStr)
        requireView().findViewById<TeamSchema>(R.id.teamBSchema).initMe(teamBName, teamBUrlImage, teamBSchemaStr)

        // Runs before the team buttons and their click handlers are set up, so lineupTeamAPlayer
        // and lineupTeamBPlayer already hold the built rows when a click swaps the adapter.
        computeLineUp()

        // With no players on either side, both team buttons are hidden and no image download
        // starts.
        if(playerTeamA.size == 0 && playerTeamB.size == 0)
        {
            requireView().findViewById<Button>(R.id.teamABtn).visibility = View.GONE
            requireView().findViewById<Button>(R.id.teamBBtn).visibility = View.GONE
        }
        else setupTeamsBtn(teamAName, teamBName, teamAUrlImage, teamBUrlImage)

        // sortBy is stable, so couples with the same minute keep the order in which
        // addSubstitutePlayer added them.
        if(couplesTeamA.size > 1) couplesTeamA.sortBy { p: InOutCouple -> orderSubstitute(p) }
        if(couplesTeamB.size > 1) couplesTeamB.sortBy { p: InOutCouple -> orderSubstitute(p) }
        requireView().findViewById<TeamSubstitutions>(R.id.teamASubstitutions).initMe(couplesTeamA)
        requireView().findViewById<TeamSubstitutions>(R.id.teamBSubstitutions).initMe(couplesTeamB)

        // Switches the shared RecyclerView to the chosen team's adapter and keeps exactly one
        // button selected.
        requireView().findViewById<Button>(R.id.teamABtn).setOnClickListener {
            requireView().findViewById<RecyclerView>(R.id.playerLineUp).adapter = lineupTeamAPlayer
            requireView().findViewById<Button>(R.id.teamABtn).isSelected = true
            requireView().findViewById<Button>(R.id.teamBBtn).isSelected = false
        }

        requireView().findViewById<Button>(R.id.teamBBtn).setOnClickListener {
            requireView().findViewById<RecyclerView>(R.id.playerLineUp).adapter = lineupTeamBPlayer
            requireView().findViewById<Button>(R.id.teamABtn).isSelected = false
            requireView().findViewById<Button>(R.id.teamBBtn).isSelected = true
        }

        requireView().findViewById<FootballField>(R.id.footballField).configureDimension()
        requireView().findViewById<FootballField>(R.id.footballField).drawPlayers(
            playerTeamA,
            playerTeamB,
            teamShirtColors)

        // Matches the initial state from computeLineUp, which attaches team A's adapter first.
        requireView().findViewById<Button>(R.id.teamABtn).isSelected = true
        requireView().findViewById<Button>(R.id.teamBBtn).isSelected = false

        // Managing the bounce
        val container: View = requireView().findViewById(R.id.scrollContainer)
        val overlay = requireView().findViewById<View>(R.id.header_overlay)
        WyUtils.enableBounce(container, bounceTouchListener, overlay)
    }

    // Substitutions are ordered by the minute of the change
    private fun orderSubstitute(p: InOutCouple): Int
    {
        return p.minute
    }

    /**
     * Needs the fragment's view, since it sets the layout manager and attaches team A's adapter to
     * the lineup RecyclerView.
     */
    private fun computeLineUp()
    {
        val rowsTeamA = ArrayList<RowType>()
        val rowsTeamB = ArrayList<RowType>()

        createTeamForLineUp(rowsTeamA, playerTeamA, substitutesTeamA)
        createTeamForLineUp(rowsTeamB, playerTeamB, substitutesTeamB)

        lineupTeamAPlayer = LineupAdapter(rowsTeamA)
        lineupTeamBPlayer = LineupAdapter(rowsTeamB)

        requireView().findViewById<RecyclerView>(R.id.playerLineUp).layoutManager = CustomLinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.playerLineUp).setAdapter(lineupTeamAPlayer)
    }

    /**
     * Appends rows to lineUpTeam in this order: coach label and coach, regular label and players
     * sorted by position, then substitute label and substitutes in the order they were added.
     * Example: [Coach, position 3, position 1] gives Coach label, coach, Regular label, position
     * 1, position 3.
     */
    private fun createTeamForLineUp(
        lineUpTeam: ArrayList<RowType>,
        playerTeam: ArrayList<PitchPlayer>,
        substituteTeam: ArrayList<PitchPlayer>
    )
    {
        val tmpPlayers = ArrayList<PitchPlayer>()
        var isCoach = false
        for(player in playerTeam)
        {
            if (player.role == "Coach")
            {
                lineUpTeam.add(RowType(1, getString(R.string.Coach)))
                lineUpTeam.add(player)
                isCoach = true
            }
            else tmpPlayers.add(player)
        }

        // The Regular label is inserted rather than appended: at 2 to follow the coach label and
        // coach row, or at 0 when no coach was found.
        if (tmpPlayers.size > 0) lineUpTeam.add(if (isCoach) 2 else 0, RowType(1, getString(R.string.Regular)))

        if (tmpPlayers.size > 1) tmpPlayers.sortBy{ it.position }

        lineUpTeam.addAll(tmpPlayers)

        // The Substitute label is added only when there is at least one substitute, so a team
        // without substitutes has no empty section.
        if (substituteTeam.size > 0)
        {
            lineUpTeam.add(RowType(1, getString(R.string.Substitute)))
            for (player in substituteTeam) lineUpTeam.add(player)
        }
    }

    fun addPlayer(player: PitchPlayer, isTeamA: Boolean)
    {
        if(isTeamA) playerTeamA.add(player)
        else playerTeamB.add(player)
    }

    /**
     * playerIn always joins the substitute list; a couple is recorded only when playerOut is
     * known, taking its minute from playerOut.timeOutValue.
     */
    fun addSubstitutePlayer(playerIn: PitchPlayer, playerOut: PitchPlayer?, isTeamA: Boolean)
    {
        if(isTeamA)
        {
            substitutesTeamA.add(playerIn)
            if(playerOut != null)
            {
                couplesTeamA.add(
                    InOutCouple(
                        playerIn,
                        playerOut,
                        playerOut.timeOutValue
                    )
                )
            }
        }
        else
        {
            substitutesTeamB.add(playerIn)
            if(playerOut != null)
            {
                couplesTeamB.add(
                    InOutCouple(
                        playerIn,
                        playerOut,
                        playerOut.timeOutValue
                    )
                )
            }
        }
    }

    /**
     * Button texts are set at once, but images arrive later from the background task; its Ref
     * holders are created fresh for each call.
     */
    private fun setupTeamsBtn(teamAName: String, teamBName: String, teamAUrl: String, teamBUrl: String)
    {
        view?.findViewById<Button>(R.id.teamABtn)?.text = teamAName
        view?.findViewById<Button>(R.id.teamBBtn)?.text = teamBName

        val drawableA = Ref.ObjectRef<Drawable?>()
        val drawableB = Ref.ObjectRef<Drawable?>()
        LoadImageOnButtonTask(drawableA, drawableB, this).execute(teamAUrl, teamBUrl)
    }

    companion object
    {
        val TAG = "TeamSheetFragment"

        // Returns a fragment with default names, empty URLs and empty player lists; callers must
        // fill these before the view is created.
        fun newInstance(): TeamSheetFragment = TeamSheetFragment()
    }
}
