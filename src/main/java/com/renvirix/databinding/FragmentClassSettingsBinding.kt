/*
 * View binding for the class settings fragment. Unlike the other Kotlin bindings, it looks up its
 * views in property initializers, which run in declaration order when bind creates the instance.
 * Each lookup takes its view type from the property's declared type.
 */
package com.renvirix.databinding

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.google.android.material.textfield.TextInputLayout
import com.renvirix.R
import com.renvirix.ui.views.DateNoticeView

/**
 * View binding of fragment_class_settings.
 */
class FragmentClassSettingsBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * Every field below is set once, at construction, and never reassigned.
     */
    @JvmField val tbClassSettingsToolbar: Toolbar = rootView.findViewById(R.id.tb_class_settings_toolbar)
    /**
     * Several entries are typed only as View. Callers get just View members, but any view class
     * under those ids is accepted.
     */
    @JvmField val flFrameLogo: View = rootView.findViewById(R.id.fl_frame_logo)
    @JvmField val ivLogo: ImageView = rootView.findViewById(R.id.iv_logo)
    @JvmField val tvClassPlanLabelSettings: TextView = rootView.findViewById(R.id.tv_class_plan_label_settings)
    @JvmField val tvCurrentPlanUntil: TextView = rootView.findViewById(R.id.tv_current_plan_until)
    @JvmField val fabNoticePlan: View = rootView.findViewById(R.id.fab_notice_plan)
    /**
     * A DateNoticeView from the app's own views package; the view under this id must be of that
     * class, or construction fails with ClassCastException.
     */
    @JvmField val dnvNoticePlan: DateNoticeView = rootView.findViewById(R.id.dnv_notice_plan)
    /**
     * Each TextInputLayout wraps the EditText declared after it. Errors and hints go on the
     * layout, and the text is read from the edit field.
     */
    @JvmField val tilClassName: TextInputLayout = rootView.findViewById(R.id.til_class_name)
    @JvmField val etClassName: EditText = rootView.findViewById(R.id.et_class_name)
    @JvmField val tilTeacherSubject: TextInputLayout = rootView.findViewById(R.id.til_teacher_subject)
    @JvmField val etTeacherSubject: EditText = rootView.findViewById(R.id.et_teacher_subject)
    @JvmField val tvSchool: TextView = rootView.findViewById(R.id.tv_school)
    @JvmField val tvSchoolYearLabel: View = rootView.findViewById(R.id.tv_school_year_label)
    @JvmField val tvSchoolYear: TextView = rootView.findViewById(R.id.tv_school_year)
    @JvmField val vSchoolYearLine: View = rootView.findViewById(R.id.v_school_year_line)
    @JvmField val llSchoolYearEditLayout: View = rootView.findViewById(R.id.ll_school_year_edit_layout)
    /**
     * Two spinners, one for the school year and one for the order of students, both read and set
     * through their adapters.
     */
    @JvmField val schoolYearEditSpinner: Spinner = rootView.findViewById(R.id.school_year_edit_spinner)
    @JvmField val classOrderOfStudentsSpinner: Spinner = rootView.findViewById(R.id.class_order_of_students_spinner)
    /**
     * Three SwitchCompat toggles, each bound to its own id.
     */
    @JvmField val blockCallerSwitch: SwitchCompat = rootView.findViewById(R.id.block_caller_switch)
    @JvmField val swShareWithTeachers: SwitchCompat = rootView.findViewById(R.id.sw_share_with_teachers)
    @JvmField val switchTranslations: SwitchCompat = rootView.findViewById(R.id.switch_translations)
    @JvmField val tvTranslationsLearnMore: TextView = rootView.findViewById(R.id.tv_translations_learn_more)
    @JvmField val rlTeachersLabel: View = rootView.findViewById(R.id.rl_teachers_label)
    @JvmField val tvTeachersLabel: TextView = rootView.findViewById(R.id.tv_teachers_label)
    @JvmField val teachersCard: View = rootView.findViewById(R.id.teachers_card)
    /**
     * Two separate lists, one for teachers and one for principals, each with a label view and a
     * card or container of its own.
     */
    @JvmField val rvTeachersList: RecyclerView = rootView.findViewById(R.id.rv_teachers_list)
    @JvmField val rlAdminTeachersLabel: View = rootView.findViewById(R.id.rl_admin_teachers_label)
    @JvmField val cvAdminTeachers: View = rootView.findViewById(R.id.cv_admin_teachers)
    @JvmField val rvPrincipalsList: RecyclerView = rootView.findViewById(R.id.rv_principals_list)
    /**
     * The archive text is typed as TextView, so its text can be changed.
     */
    @JvmField val tvClassArchiveTextView: TextView = rootView.findViewById(R.id.tv_class_archive_text_view)
    /**
     * Typed only as View; as far as this binding goes, callers can only show, hide or otherwise
     * treat it as a plain view.
     */
    @JvmField val flProgressLayout: View = rootView.findViewById(R.id.fl_progress_layout)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * Constructing the binding performs every lookup above.
         */
        @JvmStatic
        fun bind(view: View) = FragmentClassSettingsBinding(view)
    }
}
