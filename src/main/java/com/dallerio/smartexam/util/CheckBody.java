/*
 * Turns a tap on a body region into navigation. Each static method scans the given parts list for
 * entries whose name equals its fixed region label. For each match it opens
 * SmartExamSymptomsActivity, passing that part's id and name and the caller's sex value in a
 * Bundle. The nine methods share one shape and differ only in the label they test, and none of
 * them keeps state.
 */
package com.dallerio.smartexam.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dallerio.smartexam.activity.SmartExamSymptomsActivity;
import com.dallerio.smartexam.bean.SmartBodyBean;

import java.util.ArrayList;

/**
 * To add a region, add a method with its own label; the label must equal the partsName text
 * exactly, Chinese characters included, or it never matches.
 */
public class CheckBody {
	
	// 点中头部后进行逻辑判断
	public static void head(ArrayList<SmartBodyBean> partsList,Context context,String symptomsSex){
		// The loop does not stop at a match. A list with two entries named 头部 opens the symptoms
		// screen twice, and a list with none opens nothing and gives no feedback. A null list
		// throws NullPointerException.
		for (SmartBodyBean partsBean : partsList) {
			// Calling equals on the literal keeps an entry with a null partsName from throwing;
			// such an entry simply does not match.
			if("头部".equals(partsBean.getPartsName())){
				Intent intent = new Intent(
						context,
						SmartExamSymptomsActivity.class);
				// The three keys must match the names the receiving activity reads back, so change
				// them together in all nine methods.
				Bundle bundle = new Bundle();
				bundle.putSerializable("partsId",
						partsBean.getId()); 
				bundle.putSerializable("partsName",
						partsBean.getPartsName());
				bundle.putSerializable("symptomsSex",
						symptomsSex);
				intent.putExtras(bundle);
				// Pass an Activity as context, because FLAG_ACTIVITY_NEW_TASK is not added to the
				// intent here.
				context.startActivity(intent);
			}
		}
	}
	
	// 点中颈部后进行逻辑判断
	public static void neck(ArrayList<SmartBodyBean> partsList,Context context,String symptomsSex){
		// Same flow as head, matching the label 颈部; duplicate matches also start one screen each.
		for (SmartBodyBean partsBean : partsList) {
			if("颈部".equals(partsBean.getPartsName())){
				Intent intent = new Intent(
						context,
						SmartExamSymptomsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("partsId",
						partsBean.getId()); 
				bundle.putSerializable("partsName",
						partsBean.getPartsName());
				bundle.putSerializable("symptomsSex",
						symptomsSex);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		}
	}
	
	// 点中胸部后进行逻辑判断
	public static void chest(ArrayList<SmartBodyBean> partsList,Context context,String symptomsSex){
		// Same flow as head, matching the label 胸部.
		for (SmartBodyBean partsBean : partsList) {
			if("胸部".equals(partsBean.getPartsName())){
				Intent intent = new Intent(
						context,
						SmartExamSymptomsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("partsId",
						partsBean.getId()); 
				bundle.putSerializable("partsName",
						partsBean.getPartsName());
				bundle.putSerializable("symptomsSex",
						symptomsSex);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		}
	}

	// 点中腹部后进行逻辑判断
	public static void abdominal(ArrayList<SmartBodyBean> partsList,Context context,String symptomsSex){
		// Same flow as head, matching the label 腹部.
		for (SmartBodyBean partsBean : partsList) {
			if("腹部".equals(partsBean.getPartsName())){
				Intent intent = new Intent(
						context,
						SmartExamSymptomsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("partsId",
						partsBean.getId()); 
				bundle.putSerializable("partsName",
						partsBean.getPartsName());
				bundle.putSerializable("symptomsSex",
						symptomsSex);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		}
	}
	
	// 点中生殖器后进行逻辑判断
	public static void genitals(ArrayList<SmartBodyBean> partsList,Context context,String symptomsSex){
		// Same flow as head, matching the label 生殖器; the sex value is forwarded unchanged and is
		// not checked here.
		for (SmartBodyBean partsBean : partsList) {
			if("生殖器".equals(partsBean.getPartsName())){
				Intent intent = new Intent(
						context,
						SmartExamSymptomsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("partsId",
						partsBean.getId()); 
				bundle.putSerializable("partsName",
						partsBean.getPartsName());
				bundle.putSerializable("symptomsSex",
						symptomsSex);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		}
	}
	
	// 点中上肢后进行逻辑判断
	public static void upLimb(ArrayList<SmartBodyBean> partsList,Context context,String symptomsSex){
		// Same flow as head, matching the label 上肢.
		for (SmartBodyBean partsBean : partsList) {
			if("上肢".equals(partsBean.getPartsName())){
				Intent intent = new Intent(
						context,
						SmartExamSymptomsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("partsId",
						partsBean.getId()); 
				bundle.putSerializable("partsName",
						partsBean.getPartsName());
				bundle.putSerializable("symptomsSex",
						symptomsSex);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		}
	}
	
	// 点中下肢后进行逻辑判断
	public static void downLimb(ArrayList<SmartBodyBean> partsList,Context context,String symptomsSex){
		// Same flow as head, matching the label 下肢.
		for (SmartBodyBean partsBean : partsList) {
			if("下肢".equals(partsBean.getPartsName())){
				Intent intent = new Intent(
						context,
						SmartExamSymptomsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("partsId",
						partsBean.getId()); 
				bundle.putSerializable("partsName",
						partsBean.getPartsName());
				bundle.putSerializable("symptomsSex",
						symptomsSex);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		}
	}
	
	// 点中背部后进行逻辑判断
	public static void back(ArrayList<SmartBodyBean> partsList,Context context,String symptomsSex){
		// Same flow as head, matching the label 背部.
		for (SmartBodyBean partsBean : partsList) {
			if("背部".equals(partsBean.getPartsName())){
				Intent intent = new Intent(
						context,
						SmartExamSymptomsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("partsId",
						partsBean.getId()); 
				bundle.putSerializable("partsName",
						partsBean.getPartsName());
				bundle.putSerializable("symptomsSex",
						symptomsSex);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		}
	}
	
	// 点中排泄部后进行逻辑判断
	public static void excretion(ArrayList<SmartBodyBean> partsList,Context context,String symptomsSex){
		// Same flow as head, matching the label 排泄部.
		for (SmartBodyBean partsBean : partsList) {
			if("排泄部".equals(partsBean.getPartsName())){
				Intent intent = new Intent(
						context,
						SmartExamSymptomsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("partsId",
						partsBean.getId()); 
				bundle.putSerializable("partsName",
						partsBean.getPartsName());
				bundle.putSerializable("symptomsSex",
						symptomsSex);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		}
	}
}
