/*
 * Base fragment that inflates its layout once and reuses that root view whenever the view is
 * recreated, and keeps a custom state Bundle that outlives view destruction. Subclasses write to
 * it in onSaveState, which runs on view destruction or instance-state saving. The bundle is stored
 * under a fixed key, in the fragment arguments on API 26 and above and in a private bundle below
 * that. It is handed back through onRestoreState on activity creation and again on every resume,
 * and onFirstTimeLaunch runs only when nothing was stored. onViewCreated calls initView,
 * initViewEvent and initData in that order.
 */
package com.dalmeno.ui_component

import android.annotation.SuppressLint
import android.app.Fragment
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

@SuppressLint("ValidFragment")
open class TKFragment(private val _layoutId: Int) : Fragment() {

    protected var _dataInit = false
    private var rootView: View? = null
    private var savedState: Bundle? = null
    private var mBundle = Bundle()
    /**
     * Below API 26 the state goes into mBundle, which lives only as long as this fragment
     * instance.
     */
    private var useArgument = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Gives later saves an arguments bundle to write into.
        if (useArgument && arguments == null) {
            arguments = Bundle()
        }
        if (!restoreStateFromArguments())
            onFirstTimeLaunch()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)

        saveStateToArguments()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        saveStateToArguments()
    }

    private fun saveStateToArguments() {
        // Without a view the previously captured state is kept rather than replaced.
        if (view != null)
            savedState = saveState()
        if (savedState != null) {
            if (useArgument) {
                val b = arguments
                if (b != null)
                    b.putBundle("internalSavedViewState_KEYED", savedState)
            } else {
                mBundle.putBundle("internalSavedViewState_KEYED", savedState)
            }
        }
    }

    private fun restoreStateFromArguments(): Boolean {
        if (useArgument) {
            val b = arguments
            savedState = b?.getBundle("internalSavedViewState_KEYED")
        } else {
            savedState = mBundle.getBundle("internalSavedViewState_KEYED")
        }
        if (savedState != null) {
            restoreState()
            return true
        }
        return false
    }

    private fun saveState(): Bundle {
        val state = Bundle()
        onSaveState(state)
        return state
    }

    private fun restoreState() {
        if (savedState != null)
            onRestoreState(savedState!!)
    }

    // called only during the first time cycle of fragment
    open fun onFirstTimeLaunch() {
    }

    open fun onRestoreState(savedInstanceState: Bundle) {
    }

    open fun onSaveState(outState: Bundle) {
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so onRestoreState can be called several times for the same state;
        // the result is ignored here.
        restoreStateFromArguments()
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A null inflater leaves rootView null, and the return below then throws.
        if (rootView == null) {
            rootView = inflater?.inflate(_layoutId, container, false)
        } else {
            // A reused root must leave its old parent, because a view that already has a parent
            // cannot be added to another container.
            val parent = rootView!!.parent as ViewGroup?
            parent?.removeView(rootView)
        }

        Log.d("TKF", "onCreateView - ${javaClass.simpleName}")

        return rootView!!
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Log.d("TKF", "onViewCreated - ${javaClass.simpleName}")

        // Fresh instance state wins; otherwise the bundle stored in arguments is used, and mBundle
        // is not consulted.
        val local = savedInstanceState ?: arguments?.getBundle("internalSavedViewState_KEYED")

        initView(local)
        initViewEvent(local)
        initData(local)
    }

    open fun initView(savedInstanceState: Bundle?) {
    }

    open fun initViewEvent(savedInstanceState: Bundle?) {
    }

    open fun initData(savedInstanceState: Bundle?) {
        // Subclasses that override this must call super for _dataInit to become true.
        _dataInit = true
    }
}
