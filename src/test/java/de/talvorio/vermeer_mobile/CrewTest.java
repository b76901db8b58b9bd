/*
 * Exercises the organisation screens: hiring a recruit, missions, care, renaming, sales, fight
 * strategy and the fight replay. withMember builds the shared start, one hired member shown in the
 * members panel, and startMission opens that member's missions at a given row. The requests
 * asserted tie the rows to missions: row 0 trains, row 4 sabotages, row 11 travels and row 12
 * sells. Other players are set up through AuctionTest.sendAs, and time moves with the server's
 * passTime followed by waits, so the app's polls catch up.
 */
package de.talvorio.vermeer_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrewTest {

    /** A player whose organisation has hired its first recruit, in the members panel. */
    static Device withMember() throws Exception {
        Device device = StartTest.signedIn(1).launch();
        device.tap("LLCrew");
        device.waitMs(500);
        device.tap("linLayRecruit");
        device.waitMs(1000);
        // The first recruit is picked and hired, and OK closes the confirmation that follows.
        device.pick("ListVRecruits", 0);
        device.tap("LinLayBuyButton");
        device.press("OK");
        // iVMyCrewHead returns to the organisation's head, from which linLayMyOrganisation opens
        // the members panel.
        device.tap("iVMyCrewHead");
        device.waitMs(1000);
        device.tap("linLayMyOrganisation");
        device.waitMs(1000);
        return device;
    }

    @Test
    public void hiresARecruit() throws Exception {
        Device device = withMember();
        assertTrue(RegisterTest.sent(device, "ORGHIREMEMBER") != null);
        assertEquals(1, ((android.widget.ListView) device.view("ListVMembers")).getAdapter().getCount());
        // a member's power starts at its skill, within the 20 the row shows
        assertEquals(device.text("tVRecruitSkillLevel"), device.text("tVPowerLevel"));
        device.tap("iVMyCrewHead");
        device.waitMs(1000);
        // One member on the payroll shows as the fee line tVFeeMembers: 1.
        assertTrue(device.screen().contains("tVFeeMembers: 1"));
        device.back();
        // Reopening from the hub shows the member again, so the hire was kept after the screen was
        // left.
        device.tap("LLCrew");
        device.waitMs(1000);
        device.tap("linLayMyOrganisation");
        assertEquals(1, ((android.widget.ListView) device.view("ListVMembers")).getAdapter().getCount());
    }

    /** A game day passes; the organisation's next poll shows what the server holds then. */
    static void nextDay(Device device) throws Exception {
        // Three minutes of server time make one game day here; the 61-second wait then lets the
        // app's polling bring the new state in.
        device.server.passTime(3 * 60000L);
        device.waitMs(61000);
    }

    /**
     * The members panel must be showing with at least one member, since row 0 is picked first.
     */
    static void startMission(Device device, int row) {
        device.pick("ListVMembers", 0);
        device.tap("LinLayMissions");
        device.pick("lVMissions", row);
    }

    @Test
    public void startsAMissionAgainstAnotherPlayerAndWatchesTheFight() throws Exception {
        Device device = withMember();
        String bob = device.server.addPlayer("Bob", "secret");
        device.server.give(bob, 1, 0, 0);
        // defending at the top, the member never hits: each of the guard's hits ends a short phase
        AuctionTest.sendAs(device, StartTest.global(device).getString("AppPrefsWorldUserId", ""), "ORGMEMBERSETFIGHTDATA",
                String.valueOf(ActivityCrew.AllContMemIds.get(0)), "dt#dt#dt#dt#dt#dt");
        // Row 4 is sabotage, which the mode sabotageField of the target request confirms.
        startMission(device, 4);
        assertEquals("sabotageField", RegisterTest.sent(device, "ORGGETPLANTTARGETS").getString("mode"));
        device.pick("lVAttTargets", 0);
        device.tap("LinLayBuyButton");
        // The target in row 0 is Bob, which the targetId sent with the sabotage request confirms.
        assertEquals(bob, RegisterTest.sent(device, "ORGMEMBERSTARTSABOTAGE").getString("targetId"));
        assertTrue(device.screen().contains("Your member sets off to sabotage the plantation."));
        device.press("OK");
        device.tap("iVMyCrewHead");
        device.waitMs(1000);
        device.tap("linLayFightSub");
        device.waitMs(1000);
        // Opening the fights list sends SETORGCONFNEWFIGHTS.
        assertTrue(RegisterTest.sent(device, "SETORGCONFNEWFIGHTS") != null);
        device.pick("ListVFights", 0);
        assertEquals(ActivityCrewFight.class, device.top().getClass());
        assertEquals("Alice", device.text("tVUserNameAtt"));
        assertEquals("Bob", device.text("tVUserNameDef"));
        assertEquals("Sabotage", device.text("tVHead"));
        // the six moves fit their column, and the city and date stand apart
        assertTrue(device.view("iVDefP6").getRight() <= device.view("linLayDef").getWidth());
        assertTrue(device.view("tVCity").getRight() < device.view("tVDate").getLeft());
        // The FightData extra is split on %%: fight[6] is checked below as the attacker's final
        // health, and fight[19] to fight[24] as the six phase tags.
        String[] fight = device.top().getIntent().getStringExtra("FightData").split("%%");
        device.tap("linLayButtonStart");
        // a tap in the last phase locks the start area until the closing question goes, also by back
        while (!device.text("tVPhaseCounter").equals("6")) device.waitMs(500);
        device.tap("linLayButtonStart");
        device.waitMs(6000);
        // Back closes the closing question, and the start area must be usable again after it.
        device.back();
        assertTrue(device.view("linLayButtonStart").isEnabled());
        device.tap("linLayButtonStart");
        device.waitMs(40000);
        // After 40 seconds the replay has run to its end, and the attacker's health reads fight[6]
        // with a percent sign.
        assertEquals(fight[6] + "%", device.text("tVAttHealth"));
        // Yes adopts the winner's moves, which the app sends as the fightData --adopt---.
        device.press("Yes");
        assertEquals("--adopt---", RegisterTest.sent(device, "ORGMEMBERSETFIGHTDATA").getString("fightData"));
        // the member never hits, so the guard's side won: its moves are the member's strategy now
        device.tap("iVMemberClose");
        device.waitMs(500);
        device.tap("iVButtonMyOrganisation2");
        device.waitMs(1000);
        device.pick("ListVMembers", 0);
        device.tap("LinLayStrategy");
        // Each phase tag must equal the field at that phase plus 18: phase 1 is fight[19], and
        // phase 6 is fight[24].
        for (int phase = 1; phase <= 6; phase++) assertEquals(fight[18 + phase], device.view("LinLayPhase" + phase).getTag());
    }

    @Test
    public void sendsAMemberBeatenDownToHospitalAndAsksGoldToLeaveIt() throws Exception {
        Device device = withMember();
        // Bob's guard has all the power and only attacks; Alice's member only attacks, so it takes six hits of 20
        String bob = device.server.addPlayer("Bob", "secret");
        device.server.give(bob, 1, 50000, 0);
        // The guard is the first id in Bob's recruits field, split on %%.
        String guard = new JSONObject(AuctionTest.sendAs(device, bob, "GETORGUPDATE", "")).getString("recruits").split("%%")[0];
        AuctionTest.sendAs(device, bob, "ORGHIREMEMBER", guard);
        for (int i = 0; i < 20; i++) AuctionTest.sendAs(device, bob, "ORGMEMBERXP2POWER", guard);
        AuctionTest.sendAs(device, bob, "ORGMEMBERSETFIGHTDATA", guard, "at#at#at#at#at#at");
        // ORGMEMBERSTARTBODYGUARD puts the guard on duty, so Alice's sabotage meets it.
        AuctionTest.sendAs(device, bob, "ORGMEMBERSTARTBODYGUARD", guard);
        AuctionTest.sendAs(device, StartTest.global(device).getString("AppPrefsWorldUserId", ""), "ORGMEMBERSETFIGHTDATA",
                String.valueOf(ActivityCrew.AllContMemIds.get(0)), "at#at#at#at#at#at");
        startMission(device, 4);
        device.pick("lVAttTargets", 0);
        device.tap("LinLayBuyButton");
        device.press("OK");
        device.waitMs(1000);
        device.pick("ListVMembers", 0);
        // Hospital costs gold, and the player has too little here, so the app answers with Not
        // enough gold.
        device.tap("LinLayHospital");
        device.waitMs(1000);
        assertTrue(device.screen().contains("Not enough gold."));
    }

    @Test
    public void sendsAMemberToTrainAndToTravel() throws Exception {
        Device device = withMember();
        // The skill is the first word of a text such as 7 / 20, which gives 7.
        int skill = Integer.parseInt(device.text("tVRecruitSkillLevel").split(" ")[0]);
        startMission(device, 0);
        assertTrue(RegisterTest.sent(device, "ORGTRAINMEMBER") != null);
        device.press("OK");
        // the member form under the missions is closed too
        assertEquals(null, device.dialog());
        device.pick("ListVMembers", 0);
        // The training is aborted and then started again, so the member is away on the mission
        // when the fee is read.
        device.tap("LinLayAbortMission");
        assertTrue(RegisterTest.sent(device, "ORGMEMBERABORTMISSION") != null);
        device.press("OK");
        startMission(device, 0);
        device.press("OK");
        device.tap("iVMyCrewHead");
        device.waitMs(1000);
        // While the member is away, the fee line disappears from the head screen.
        assertTrue(!device.screen().contains("tVFeeMembers"));
        // a day later the training is over: the member is free again and has its point
        nextDay(device);
        assertTrue(device.screen().contains("tVFeeMembers: 1"));
        device.tap("linLayMyOrganisation");
        // A skill of 7 must now read 8 / 20; a skill of 20 stays at 20 / 20 because of Math.min.
        assertEquals(Math.min(20, skill + 1) + " / 20", device.text("tVRecruitSkillLevel"));
        // Row 11 opens the city choice, where row 1 sends cityId 1, and the later check shows it
        // as New York.
        startMission(device, 11);
        device.pick("lVMissions", 1);
        assertEquals("1", RegisterTest.sent(device, "SENDORGMEMBERTOCITY").getString("cityId"));
        // and the traveller is in New York a day later
        nextDay(device);
        assertEquals("New York", device.text("tVCountry"));
    }

    @Test
    public void caresForAMemberAndKeepsTheNameRules() throws Exception {
        Device device = withMember();
        device.pick("ListVMembers", 0);
        device.tap("LinLayXP2Health");
        device.tap("LinLayXP2Power");
        assertTrue(RegisterTest.sent(device, "ORGMEMBERXP2HEALTH") != null && RegisterTest.sent(device, "ORGMEMBERXP2POWER") != null);
        // A two-letter name is refused with The name is too short, while Albert is accepted.
        device.type("eTNewName", "Al");
        device.tap("LinLayRename");
        assertTrue(device.screen().contains("The name is too short."));
        device.press("OK");
        device.pick("ListVMembers", 0);
        device.type("eTNewName", "Albert");
        device.tap("LinLayRename");
        device.press("OK");
        device.waitMs(1000);
        assertEquals("Albert", device.text("tVName"));
    }

    @Test
    public void sellsAMemberAndTakesTheSaleBack() throws Exception {
        Device device = withMember();
        startMission(device, 12);
        assertTrue(RegisterTest.sent(device, "ORGSELLMEMBER") != null);
        device.press("OK");
        device.pick("ListVMembers", 0);
        device.tap("LinLaySellAbort");
        assertTrue(RegisterTest.sent(device, "ORGSELLMEMBERABORT") != null);
        device.press("OK");
        device.waitMs(1000);
        // Once the sale is taken back, tVMissionRest is empty, so no mission time is left.
        assertEquals("", device.text("tVMissionRest"));
    }

    @Test
    public void takesBackASaleFromTheRecruitsList() throws Exception {
        Device device = withMember();
        startMission(device, 12);
        device.press("OK");
        device.tap("iVMyCrewHead");
        device.waitMs(1000);
        device.tap("linLayRecruit");
        device.waitMs(1000);
        // Row 3 of the recruits list holds the member put up for sale, and its abort button takes
        // the sale back.
        device.pick("ListVRecruits", 3);
        device.tap("LinLayAbortSale");
        assertTrue(RegisterTest.sent(device, "ORGSELLMEMBERABORT") != null);
        assertTrue(device.screen().contains("OK"));
    }

    @Test
    public void setsAFightStrategy() throws Exception {
        Device device = withMember();
        device.pick("ListVMembers", 0);
        device.tap("LinLayStrategy");
        // The heading Plan the fight shows that the strategy form is open before it is saved.
        assertEquals("Plan the fight", device.text("tVResultButton"));
        device.tap("LinLayBuyButton");
        device.tap("LinLayBuyButton");
        assertEquals("--random---", RegisterTest.sent(device, "ORGMEMBERSETFIGHTDATA").getString("fightData"));
    }
}
