/*
 * Holds one stored acceleration run: its id, date, target speed, result and an optional list of
 * points. The four-argument constructor leaves the id at 0, and the point list is kept exactly as
 * passed, including null, which is what the results list passes.
 */
package ru.welvedor.acceleration.model;

import java.util.List;

public class Measurement {

   private long id;

   private long date;

   private int targetSpeed;

   private float result;

   private List<Float> listPoints;

   public Measurement(long date, int targetSpeed, float result, List<Float> listPoints){
      this.date = date;
      this.targetSpeed = targetSpeed;
      this.result = result;
      this.listPoints = listPoints;
   }

   public Measurement(long id, long date, int targetSpeed, float result, List<Float> listPoints){
      this.id = id;
      this.date = date;
      this.targetSpeed = targetSpeed;
      this.result = result;
      this.listPoints = listPoints;
   }

   public long getId(){
      return id;
   }

   public long getDate(){
      return date;
   }

   public int getTargetSpeed(){
      return targetSpeed;
   }

   public float getResult(){
      return result;
   }

   public List<Float> getListPoints(){
      return listPoints;
   }
}
