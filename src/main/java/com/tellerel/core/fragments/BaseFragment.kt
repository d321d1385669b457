package com.tellerel.core.fragments

import androidx.fragment.app.Fragment

/* 应用内 Fragment 的基类 */
open class BaseFragment : Fragment()
