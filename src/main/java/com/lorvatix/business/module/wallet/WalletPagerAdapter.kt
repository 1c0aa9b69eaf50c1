/*
 * Supplies three record tabs. Each tab position is passed to WalletDetailFragment as its type, so
 * tab order must match WALLET_TYPE_ALL, INCOME and WITHDRAW (0, 1, 2).
 */
package com.lorvatix.business.module.wallet

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class WalletPagerAdapter(fm: FragmentManager): FragmentPagerAdapter(fm) {
    private val tabText = arrayOf("全部", "收入", "已提现")

    override fun getPageTitle(position: Int): CharSequence? {
        return tabText[position]
    }

    override fun getItem(position: Int): Fragment {
        return WalletDetailFragment(position)
    }

    override fun getCount(): Int = 3
}
